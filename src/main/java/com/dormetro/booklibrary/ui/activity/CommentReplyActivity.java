/*
 * Shows one comment with its replies as plain text lines and lets a logged-in user add a reply.
 * initData loads the comment through getComment; a successful reply clears the input and calls
 * getComment again, so the list matches the server after each send. Both requests run on an IO
 * thread and deliver to the main thread, where the views and the shared replies list are touched.
 */
package com.dormetro.booklibrary.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.BookCommentBean;
import com.dormetro.booklibrary.model.BookRepyBean;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论回复页：一条评论、它的全部回复和回复框（book_reply）；extras "comment_id"、"book_id"
 */
public class CommentReplyActivity extends TitleActivity {
    /**
     * Both ids come from the intent extras and are sent with the load request and with the reply
     * request.
     */
    private int bookId, commentId;
    private TextView userName, content;
    private EditText replyEdit;
    private TextView replySend;
    private ArrayAdapter<String> adapter;
    /**
     * Backs the ArrayAdapter directly; it is cleared and refilled in place and the adapter is then
     * notified, so the adapter always points at this same list.
     */
    private List<String> replies = new ArrayList<>();

    @Override
    public void addContentView() {
        mContainerLayout.addView(getLayoutInflater().inflate(R.layout.activity_comment_reply, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void findViewId() throws Exception {
        userName = (TextView) findViewById(R.id.reply_comment_user);
        content = (TextView) findViewById(R.id.reply_comment_content);
        replyEdit = (EditText) findViewById(R.id.reply_edit);
        replySend = (TextView) findViewById(R.id.reply_send);
        // The activity handles the click itself, so sends arrive in onClick below.
        replySend.setOnClickListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, replies);
        ((ListView) findViewById(R.id.reply_list)).setAdapter(adapter);
    }

    @Override
    public void initData() throws Exception {
        setTitle("评论详情");
        bookId = getIntent().getIntExtra("book_id", 0);
        commentId = getIntent().getIntExtra("comment_id", 0);
        getComment();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Sending needs both a tap on the send button and AppUtil.isLogin(this) returning true;
        // the text is trimmed first, so input of only spaces shows the prompt instead of posting.
        if (v == replySend && AppUtil.isLogin(this)) {
            String text = replyEdit.getText().toString().trim();
            if (text.isEmpty()) {
                ToastUtil.showToast("请输入内容");
            } else {
                reply(text);
            }
        }
    }

    private void getComment() {
        BookApi.getInstance().service.getCommentReply(bookId, commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<BookCommentBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<BookCommentBean> base) {
                        // A failed code or missing data shows the server message and leaves the
                        // views as they were.
                        if (base.getCode() != ApiCodeEnum.SUCCESS.getValue() || base.getData() == null) {
                            ToastUtil.showToast(base.getMessage());
                            return;
                        }
                        BookCommentBean comment = base.getData();
                        userName.setText(comment.getUser_nickname());
                        content.setText(comment.getComment_content());
                        // Clearing first stops a reload after a reply from appending the old
                        // replies a second time.
                        replies.clear();
                        if (comment.getChildren() != null) {
                            for (BookRepyBean reply : comment.getChildren()) {
                                // Each reply becomes one line; for example, user A replying "好"
                                // shows as "A：好".
                                replies.add(reply.getReplyUserName() + "：" + reply.getReplyContent());
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // Network errors are dropped here, so a failed load shows no message and the
                    // page stays empty.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void reply(String text) {
        BookApi.getInstance().service.book_reply(bookId, commentId, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<BookCommentBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<List<BookCommentBean>> base) {
                        // On success the input is emptied and the comment is reloaded rather than
                        // the reply being added locally, so the list shows the server's version.
                        if (base.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                            replyEdit.setText("");
                            ToastUtil.showToast("回复成功");
                            getComment();
                        } else {
                            ToastUtil.showToast(base.getMessage());
                        }
                    }

                    // A failed request leaves the typed text in place and shows nothing.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
