/*
 * Shows one square post with its comments and lets a logged-in user add a comment. The id comes in
 * through the intent in initData, and configViews, which the base class runs after it, fetches the
 * detail, so the id is set before the first request. Both the detail fetch and the comment post go
 * through SquareObserver, which checks the response and hands the post to show(). show() redraws
 * every field and rebuilds the comment rows from scratch. After a successful comment the returned
 * post is also set as the activity result.
 */
package com.dormetro.booklibrary.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.SquareBean;
import com.dormetro.booklibrary.model.SquareCommentBean;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.TimeUtil;
import com.dormetro.booklibrary.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 帖子详情：extras "square_id"、"type"。帖子、它的评论和评论框（square_addcomment）；
 * 评论成功后把改过的帖子（"square_bean"）作为结果带回（请求码 12 的列表换掉那一项）。
 */
public class SquareDetailsActivity extends TitleActivity {
    /**
     * Read from the "square_id" extra and 0 when the extra is missing; every request sends it as
     * it stands.
     */
    private int squareId;
    private ImageView userHead;
    private TextView userName, sendTime, squareTitle, squareContent, commentNum, supportNum, sendText;
    private LinearLayout commentLayout;
    private EditText commentEdit;

    @Override
    public void addContentView() {
        mContainerLayout.addView(getLayoutInflater().inflate(R.layout.activity_square_details, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void findViewId() throws Exception {
        userHead = findViewById(R.id.userHead);
        userName = findViewById(R.id.userName);
        sendTime = findViewById(R.id.sendTime);
        squareTitle = findViewById(R.id.squareTitle);
        squareContent = findViewById(R.id.squareContent);
        commentNum = findViewById(R.id.commentNum);
        supportNum = findViewById(R.id.supportNum);
        commentLayout = findViewById(R.id.commentLayout);
        commentEdit = findViewById(R.id.commentEdit);
        sendText = findViewById(R.id.sendText);
    }

    @Override
    public void initData() throws Exception {
        setTitle("帖子详情");
        squareId = getIntent().getIntExtra("square_id", 0);
    }

    @Override
    public void configViews() throws Exception {
        // Lifts any line limit the layout puts on the content view, so the detail page shows the
        // whole post rather than a preview.
        squareContent.setMaxLines(Integer.MAX_VALUE);
        sendText.setOnClickListener(this);
        getDetail();
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so a tap on the bar's left layout still goes back.
        super.onClick(v);
        // isLogin is asked only for taps on the send text, and nothing is sent unless it returns
        // true.
        if (v == sendText && AppUtil.isLogin(this)) {
            // The text is trimmed, so input of only spaces counts as empty and gets the prompt
            // instead of a request.
            String content = commentEdit.getText().toString().trim();
            if (content.isEmpty()) {
                ToastUtil.showToast("请输入内容");
            } else {
                sendComment(content);
            }
        }
    }

    private void getDetail() {
        BookApi.getInstance().service.square_detail(squareId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SquareObserver(false));
    }

    private void sendComment(String content) {
        // The reply carries the updated post, so the same observer redraws the screen with the new
        // comment included; the three zero arguments are passed on unchanged.
        BookApi.getInstance().service.square_addcomment(content, squareId, 0, 0, 0)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SquareObserver(true));
    }

    /**
     * 两个请求都带回帖子（含评论），显示它；评论的还清空输入框并设好结果
     */
    private class SquareObserver implements Observer<Base<SquareBean>> {
        /**
         * True only for the comment request; only then is the input cleared and the result set.
         */
        private final boolean comment;

        SquareObserver(boolean comment) {
            this.comment = comment;
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onNext(@NonNull Base<SquareBean> bean) {
            // A failing code or a missing post shows the server's message and changes nothing
            // else, so a failed comment keeps the typed text and sets no result.
            if (bean.getCode() != ApiCodeEnum.SUCCESS.getValue() || bean.getData() == null) {
                ToastUtil.showToast(bean.getMessage());
                return;
            }
            if (comment) {
                ToastUtil.showToast("评论成功");
                commentEdit.setText("");
                // Each successful comment sets the result again with the newest post, and the
                // caller receives the last one set when this screen closes.
                setResult(RESULT_OK, new Intent().putExtra("square_bean", bean.getData()));
            }
            show(bean.getData());
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }

    private void show(SquareBean bean) {
        GlideUtils.loadImage(userHead, bean.getUser_avatar(), this, R.mipmap.fine_user_head);
        userName.setText(bean.getUser_nickname());
        // add_time is treated as seconds and multiplied by 1000 before formatting.
        sendTime.setText(TimeUtil.getTimeFormatText(bean.getAdd_time() * 1000));
        squareTitle.setText(bean.getTitle());
        squareContent.setText(bean.getContent());
        commentNum.setText("评论 " + bean.getComment_count());
        supportNum.setText("赞 " + bean.getSupport_count());
        // Old rows are removed first because show runs again after every comment and would
        // otherwise stack a second copy of each comment; with no comment list the section stays
        // empty.
        commentLayout.removeAllViews();
        if (bean.getComments() == null) {
            return;
        }
        for (SquareCommentBean comment : bean.getComments()) {
            // Each row is inflated against commentLayout without attaching, so its layout params
            // fit that parent, and is then added explicitly.
            View row = getLayoutInflater().inflate(R.layout.square_comment_item_layout, commentLayout, false);
            ((TextView) row.findViewById(R.id.commentUser)).setText(comment.getUser_nickname());
            ((TextView) row.findViewById(R.id.commentTime)).setText(TimeUtil.getTimeFormatText(comment.getAdd_time() * 1000));
            ((TextView) row.findViewById(R.id.commentContent)).setText(comment.getContent());
            commentLayout.addView(row);
        }
    }
}
