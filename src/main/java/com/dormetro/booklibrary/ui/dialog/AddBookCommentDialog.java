/*
 * Collects a star rating, an optional title and a required body for a book comment, and posts them
 * through PublishCommentPresenter. init builds the dialog and wires the listeners but does not
 * show it, so the caller must call show, which also focuses the title field and opens the soft
 * keyboard. The rating bar keeps rating and the score label in step, and the body watcher enables
 * or disables the send button. A successful server reply calls AddCommentResult.refreshComment and
 * dismisses the dialog.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.presenter.PublishCommentPresenter;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.StringUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.widget.RatingBar;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加书评
 */

public class AddBookCommentDialog extends BaseDialog {
    /**
     * Trimmed length of the body, updated on every text change.
     */
    private int contentLength = 0;

    private TextView mSendTextView;
    private EditText mCommentEditText;
    private EditText mCommentEditTitle;
    private Activity context;
    private TextView comment_score;
    private TextView comment_book_title;

    private CheckBox share_square;
    private int mBookId;
    private PublishCommentPresenter mPresenter;
    private RatingBar score_bar;
    /**
     * Stays 0 until the rating bar reports a change, so a comment sent without touching the stars
     * carries a rating of 0.
     */
    private float rating;
    private String book_name;
    private ImageView close_dialog;

    /**
     * Optional; when null, a successful send triggers no refresh callback.
     */
    private AddCommentResult addCommentResult;

    public AddBookCommentDialog(Activity activity, int book_id, String book_name, AddCommentResult addCommentResult) {
        this.context = activity;
        this.mBookId = book_id;
        this.book_name = book_name;
        this.addCommentResult = addCommentResult;
        mPresenter = new PublishCommentPresenter();
        init();
    }

    public void init() {
        initDialog(context, null, R.layout.add_book_comment_layout, 1, true);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // OR-ing keeps the existing window flags while adding background dimming.
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mDialog.getWindow().setWindowAnimations(R.style.bottomPopupDialog);  //添加动画
        mDialog.getWindow().setAttributes(lp);
        mDialog.getWindow().setGravity(Gravity.CENTER);

        mCommentEditTitle = (EditText) mDialog.findViewById(R.id.book_reader_comment_edit_title);
        mCommentEditText = (EditText) mDialog.findViewById(R.id.book_reader_comment_edit_text);
        score_bar = (RatingBar) mDialog.findViewById(R.id.ratingBar);
        comment_book_title = (TextView) mDialog.findViewById(R.id.comment_book_title);
        comment_book_title.setText(book_name);
        comment_score = (TextView) mDialog.findViewById(R.id.comment_score);
        close_dialog = (ImageView) mDialog.findViewById(R.id.close_dialog);
        share_square = (CheckBox) mDialog.findViewById(R.id.share_square);
        mSendTextView = (TextView) mDialog.findViewById(R.id.sendTextView);

        // The share checkbox is made visible only for logged-in users with a non-zero vip class,
        // but its checked state is sent either way.
        if (AppUtil.isLogin()&&UserBean.getInstance().getUser_vip_class() != 0) {
            share_square.setVisibility(View.VISIBLE);
        }
        addListener();

    }

    @Override
    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void show() {
        mDialog.show();
        mCommentEditTitle.requestFocus();
        final InputMethodManager inputmanager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        (new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                inputmanager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100L);
    }

    private void addListener() {
        mSendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String content = mCommentEditText.getText().toString();
                // Rejects both empty and whitespace-only bodies; the title may be left empty.
                if (StringUtil.isEmpty(content) || StringUtil.isEmpty(content.trim())) {

                    ToastUtil.showSingleToast("请输入评论内容");
                    return;
                }
                final String title = mCommentEditTitle.getText().toString();
                mPresenter.sendComment(context, mBookId, title, content, rating, share_square.isChecked(), new Observer<Base<Void>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(Base<Void> result) {
                        // Only the SUCCESS code counts. Any other code shows the server's message
                        // and keeps the dialog open, so the text can be edited and sent again.
                        if (result.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                            ToastUtil.showSingleToast("评论成功");
                            if (addCommentResult != null) {
                                addCommentResult.refreshComment();
                            }
                            dismiss();
                        }else {
                            ToastUtil.showSingleToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request failures also leave the dialog open with the entered text
                        // intact.
                        ToastUtil.showSingleToast("评论失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });

        score_bar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                // The rating is stored first because setCommentSore reads rating.
                rating = ratingCount;
                setCommentSore();

            }
        });
        mCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Trimming keeps the send button disabled when the body holds only spaces.
                contentLength = mCommentEditText.getText().toString().trim().length();
                if (contentLength == 0) {
                    mSendTextView.setEnabled(false);
                } else {
                    mSendTextView.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Maps the integer part of rating to a label, and the cast truncates, so 3.5 reads as 3 and
     * shows "凑合！". A rating of 0, or any value outside 1 to 5, keeps the initial "不好！".
     */
    public void setCommentSore() {
        String content = "不好！";
        switch ((int) rating) {
            case 0:
                break;
            case 1:
                content = "不好！";
                break;
            case 2:
                content = "一般！";
                break;
            case 3:
                content = "凑合！";
                break;
            case 4:
                content = "不错哟！";
                break;
            case 5:
                content = "强烈推荐";
                break;
            default:
                break;
        }

        comment_score.setText(content);
    }


    public interface AddCommentResult {
        void refreshComment();
    }

}
