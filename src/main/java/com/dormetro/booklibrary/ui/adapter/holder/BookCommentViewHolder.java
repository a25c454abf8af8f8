/*
 * Binds one book comment into a RecyclerView row. setData fills in the author, content, rating,
 * quoted passage and up to two reply previews from the list entry at the given position, then
 * attaches click handlers. Taps lead to the reader screen, the reply screen, a like request, a
 * reply dialog or a management popup menu. Like and reply requests go through BookApi on an IO
 * thread, and their results are handled on the main thread. A successful reply is passed back to
 * the adapter through the OnCommentRefresh stored by setData, so setData must run before any reply
 * can be sent.
 */
package com.dormetro.booklibrary.ui.adapter.holder;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.BookCommentBean;
import com.dormetro.booklibrary.model.BookRepyBean;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.adapter.BookDetailCommentAdapter;
import com.dormetro.booklibrary.ui.dialog.CommentDialog;
import com.dormetro.booklibrary.ui.popupwindow.MenuPopupWindow;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.ScreenUtil;
import com.dormetro.booklibrary.util.TimeUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.util.Util;
import com.dormetro.booklibrary.widget.RatingBar;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BookCommentViewHolder extends RecyclerView.ViewHolder {
    private Activity context;
    /**
     * When 0, a tap anywhere on the row opens the reply screen. Any other value makes a tap on the
     * comment text open the inline reply dialog instead.
     */
    private int type;
    /**
     * Created on the first reply and reused for later replies from this holder.
     */
    private CommentDialog commentDialog;
    private TextView is_author,location,score,send_time,support_num,user_content_title, user_name, user_speak, user_label, reply_comment1, reply_comment2, is_top, more_reply, more_button,section_content;
    private LinearLayout comment_layout;
    private ImageView user_head;
    private View comment_line;
    private BookDetailCommentAdapter.OnCommentRefresh refresh;
    private RatingBar ratingBar;
    /**
     * Replaced by a new popup each time more_button is tapped.
     */
    MenuPopupWindow menuPopupWindow;
    private MenuPopupWindow.OnButtonClick click;
    /**
     * Looks up every child view once, so that setData can rebind a recycled row without further
     * lookups. click is handed on to each menu popup this holder creates.
     */
    public BookCommentViewHolder(Activity context, View itemView, int type, MenuPopupWindow.OnButtonClick click) {
        super(itemView);
        this.type = type;
        this.context = context;
        this.click = click;
        user_head = itemView.findViewById(R.id.user_head);
        comment_layout = itemView.findViewById(R.id.comment_layout);
        user_name = itemView.findViewById(R.id.user_name);
        user_content_title = itemView.findViewById(R.id.user_content_title);
        is_author = itemView.findViewById(R.id.is_author);
        is_top = itemView.findViewById(R.id.is_top);
        score = itemView.findViewById(R.id.score);
        user_label = itemView.findViewById(R.id.user_label);
        ratingBar = itemView.findViewById(R.id.ratingBar);
        send_time = itemView.findViewById(R.id.send_time);
        support_num = itemView.findViewById(R.id.support_num);
        location = itemView.findViewById(R.id.location);
        user_speak = itemView.findViewById(R.id.user_speak);
        section_content = itemView.findViewById(R.id.section_content);
        comment_line =  itemView.findViewById(R.id.comment_line);
        reply_comment1 = itemView.findViewById(R.id.reply_comment1);
        reply_comment2 = itemView.findViewById(R.id.reply_comment2);
        more_reply = itemView.findViewById(R.id.more_reply);
        more_button = itemView.findViewById(R.id.more_button);
    }

    /**
     * Does nothing when mList is null; otherwise position must be a valid index into it.
     * Visibility and listeners are set on both branches of every check, because a recycled holder
     * would otherwise keep state from the comment it showed before.
     */
    public void setData(List<BookCommentBean> mList,final int position, BookDetailCommentAdapter.OnCommentRefresh commentRefresh) {
        if (mList != null) {
            BookCommentBean bookCommentBean = mList.get(position);
            // Kept for the reply success callback, which runs after this method has returned.
            refresh = commentRefresh;
            GlideUtils.loadImage(user_head,bookCommentBean.getUser_avatar(),context);
            user_name.setText(bookCommentBean.getUser_nickname());
            user_speak.setText(bookCommentBean.getComment_content());
            is_author.setVisibility(bookCommentBean.getAuthor_comment_flag() ? View.VISIBLE : View.GONE);
            is_top.setVisibility(bookCommentBean.getIs_top() ? View.VISIBLE : View.GONE);
            if (! TextUtils.isEmpty(bookCommentBean.getTitle())) {
                user_content_title.setText("#" + bookCommentBean.getTitle());
                user_content_title.setVisibility(View.VISIBLE);
            } else {
                user_content_title.setVisibility(View.GONE);
            }
            /*
               评分设置
             */
            if (bookCommentBean.getStarnum() > 0 && bookCommentBean.getStarnum() <= 10) {
                score.setText(""+Util.getFloatOne(bookCommentBean.getStarnum()));
                ratingBar.setStar(bookCommentBean.getStarnum()/2);
                score.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.VISIBLE);
            }else{
                score.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
            }
            // A quoted paragraph takes precedence over a chapter title. Both share one TextView
            // with only the label prefix recoloured, and the divider line is shown exactly when a
            // quote is shown.
            if(!TextUtils.isEmpty(bookCommentBean.getSection_content())){
                String content= "引自段落："+bookCommentBean.getSection_content();
                section_content.setText(Util.setTextColor(content,R.color.three_font_color,"引自段落："));
                section_content.setVisibility(View.VISIBLE);
                comment_line.setVisibility(View.VISIBLE);
            }else if(!TextUtils.isEmpty(bookCommentBean.getChapter_title())){
                String content= "引自章节："+bookCommentBean.getChapter_title();
                section_content.setText(Util.setTextColor(content,R.color.three_font_color,"引自章节："));
                section_content.setVisibility(View.VISIBLE);
                comment_line.setVisibility(View.VISIBLE);
            }else{
                section_content.setVisibility(View.GONE);
                comment_line.setVisibility(View.GONE);
            }

            // Comment types 1 and 2 get their own text colours; any other type keeps the default
            // colour.
            int textColor = R.color.two_font_color;
            if (bookCommentBean.getType() == 1) {
                textColor = R.color.blue_color;
            } else if (bookCommentBean.getType() == 2) {
                textColor = R.color.seek_bar_progress_color;
            }
            user_speak.setTextColor(ContextCompat.getColor(context,textColor));
            // The server time is in seconds. Appending three zeros to its text turns it into
            // milliseconds before parsing, so 1234 becomes 1234000. A non-numeric value makes
            // parseLong throw.
            send_time.setText(TimeUtil.getTimeFormatText(Long.parseLong(bookCommentBean.getComment_datetime() + "000")));
            // A count of zero shows a text label instead of a number.
            if (bookCommentBean.getSupport_num() > 0) {
                support_num.setText(Util.getFloat(bookCommentBean.getSupport_num()));
            } else {
                support_num.setText("赞");
            }
            // Comments the user already liked (is_support 1) get a disabled view, so its click
            // listener does not fire.
            support_num.setEnabled(bookCommentBean.getIs_support() != 1);
            // Only the first two replies are previewed. A third or later reply adds a link showing
            // the total, so 5 replies show two lines plus a link that mentions 5.
            if (bookCommentBean.getChildren() == null || bookCommentBean.getChildren().size() == 0) {
                comment_layout.setVisibility(View.GONE);
                reply_comment1.setVisibility(View.GONE);
                reply_comment2.setVisibility(View.GONE);
                more_reply.setVisibility(View.GONE);
            } else {
                int commentSize = bookCommentBean.getChildren().size();
                if (commentSize == 1) {
                    comment_layout.setVisibility(View.VISIBLE);
                    reply_comment1.setVisibility(View.VISIBLE);
                    reply_comment2.setVisibility(View.GONE);
                    more_reply.setVisibility(View.GONE);
                    String name1 = bookCommentBean.getChildren().get(0).getReplyUserName();
                    String reply_content1 = bookCommentBean.getChildren().get(0).getReplyContent();
                    reply_comment1.setText(name1 + "：" + reply_content1);
                    Util.setTextStrColor(reply_comment1, reply_comment1.getText().toString(), reply_content1);
                }else if(commentSize>=2){
                    comment_layout.setVisibility(View.VISIBLE);
                    reply_comment1.setVisibility(View.VISIBLE);
                    reply_comment2.setVisibility(View.VISIBLE);
                    // Hidden first and shown again only for three or more replies, so that a
                    // recycled row does not keep a stale link.
                    more_reply.setVisibility(View.GONE);
                    String name1 = bookCommentBean.getChildren().get(0).getReplyUserName();
                    String reply_content1 = bookCommentBean.getChildren().get(0).getReplyContent();
                    String name2 = bookCommentBean.getChildren().get(1).getReplyUserName();
                    String reply_content2 = bookCommentBean.getChildren().get(1).getReplyContent();
                    reply_comment1.setText(name1 + "：" + reply_content1);
                    reply_comment2.setText(name2 + "：" + reply_content2);
                    Util.setTextStrColor(reply_comment1, reply_comment1.getText().toString(), reply_content1);
                    Util.setTextStrColor(reply_comment2, reply_comment2.getText().toString(), reply_content2);
                    if( commentSize >=3 ){
                        more_reply.setVisibility(View.VISIBLE);
                        more_reply.setText("...更多" + commentSize + "条评论");
                        // The link's listener is attached only in this case, so it always opens
                        // the full reply list of the comment now bound.
                        moreClick(more_reply, bookCommentBean);
                    }
                }
            }
            toSupport(support_num,bookCommentBean);
            toSectionClick(section_content,bookCommentBean);
            // Type 0 makes the whole row open the reply screen. Otherwise only the comment text
            // responds, by opening the reply dialog for this position.
            if (type == 0) {
                moreClick(itemView, bookCommentBean);
            } else {
                toComment(user_speak, bookCommentBean, position);
            }
            // The has_role flag is read from the first comment in the list, not from the comment
            // at this position.
            moreButtonClick( position,bookCommentBean.getIs_top(),mList.get(0).getHas_role());
        }
    }

    /*
     回复评论
     */
    public void toComment(View view, final BookCommentBean comment , final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyComment(comment, position);
            }
        });
    }
    /*
      点赞
     */
    public void toSupport(final TextView view, final BookCommentBean comment) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportHttp(view, comment);
            }
        });
    }

    /**
     * 引用段落点击事件显示章节
     */
    public void toSectionClick(final TextView textView,final BookCommentBean bookCommentBean){
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.toReadActivity(context,bookCommentBean.getBook_id(),bookCommentBean.getChapter_id(),bookCommentBean.getComment_parent_id());
            }
        });
    }
    /**
     * 显示评论的更多操作菜单
     */
    public void moreButtonClick(final int position, final boolean isTop , boolean has_role) {
        // The button is shown only to a logged-in user with the role flag. The listener is
        // attached either way, which has no effect while the button is gone.
        if(AppUtil.isLogin() && has_role){
            more_button.setVisibility(View.VISIBLE);
        }else{
            more_button.setVisibility(View.GONE);
        }
        more_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new popup carrying the pinned state and row position. Its dp
                // offsets are converted to pixels so the menu sits up and to the left of the
                // button.
                menuPopupWindow = new MenuPopupWindow(context,isTop,position,click);
                menuPopupWindow.showAsDropDown(view, ScreenUtil.dpToPxInt(-135), ScreenUtil.dpToPxInt(-25));
            }
        });
    }

    /**
     * 回复评论
     */
    private void replyComment(final BookCommentBean bean, final int pos) {
        // A null bean is ignored. An already open dialog is dismissed before show is called again,
        // and both send listeners are reattached each time, so a send always targets the comment
        // most recently tapped.
        if (bean != null) {
            if (commentDialog == null) {
                commentDialog = new CommentDialog(context);
            }
            if (commentDialog.isShowing()) {
                commentDialog.dismiss();
            }
            commentDialog.show();
            commentDialog.setUserName("回复@"+bean.getUser_nickname());
            commentDialog.getEditText().setHint("请输入内容");
            commentDialog.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendBtn(bean, pos);
                    }
                    // Returning true for every action consumes it, including actions other than
                    // send, which then do nothing.
                    return true;
                }
            });
            commentDialog.getSendText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendBtn(bean, pos);
                }
            });
        }
    }

    /**
     * Empty input only shows a prompt, and the dialog stays open with no request made.
     */
    private void sendBtn(BookCommentBean bean, int pos) {
        String content = commentDialog.getContent();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入内容");
        } else {
            sendReplyComment(bean, content, pos);
        }
    }

    /**
     * 回复评论
     */
    private void sendReplyComment(BookCommentBean bean, final String content, final int pos) {
        Log.d("toBookCommentReply", "book_id=" + bean.getBook_id());
        Log.d("toBookCommentReply", "content=" + content);
        Log.d("toBookCommentReply", "comment_id=" + bean.getComment_id());
        // On success the reply list returned by the server is not used. A local BookRepyBean built
        // from the current user's nickname and the typed content is handed to the adapter instead.
        // onError does nothing, so after a failed request the dialog stays open and keeps its
        // text.
        BookApi.getInstance().service.book_reply(bean.getBook_id(), bean.getComment_id(), content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<BookCommentBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Base<List<BookCommentBean>> listBase) {
                        if (listBase != null) {
                            if (listBase.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                if (refresh != null) {
                                    BookRepyBean bookRepyBean = new BookRepyBean();
                                    bookRepyBean.setReplyUserName(UserBean.getInstance().getUser_nickname());
                                    bookRepyBean.setReplyContent(content);
                                    refresh.setRefresh(pos, bookRepyBean);
                                }
                                // The text is cleared before the dialog is dismissed, so the
                                // reused dialog opens empty for the next reply.
                                if (commentDialog != null) {
                                    commentDialog.clearText();
                                    commentDialog.dismiss();
                                }
                                ToastUtil.showToast("回复成功");
                            }else{
                                ToastUtil.showToast(listBase.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void supportHttp(final TextView view, final BookCommentBean comment) {
        // Sends the request only when AppUtil.isLogin reports a logged-in user; otherwise the tap
        // sends nothing here.
        if (AppUtil.isLogin(context)) {
            BookApi.getInstance().service.comment_support(comment.getBook_id(), comment.getComment_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull Base result) {
                            int result_code = result.getCode();
                            if (result_code == ApiCodeEnum.SUCCESS.getValue()) {
                                ToastUtil.showToast("点赞成功");
                                // Disabling the view blocks repeated likes on this row. The bean's
                                // count is incremented and shown, for example 3 becomes 4, or 0
                                // becomes 1 in place of the text label.
                                view.setEnabled(false);
                                comment.setSupport_num(comment.getSupport_num() + 1);
                                view.setText(comment.getSupport_num() + "");
                            }else if(result_code == ApiCodeEnum.FAILURE.getValue()){
                                ToastUtil.showToast("点赞失败");
                            }else if(result_code == ApiCodeEnum.EVER.getValue()){
                                ToastUtil.showToast("您已经点过赞了");
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            ToastUtil.showToast("点赞失败");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }

    }

    /**
     * Opens the reply screen for this comment, passing its comment id, book id and author id along
     * with two fixed arguments.
     */
    public void moreClick(View view, final BookCommentBean bookComment) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtil.toCommentReplyActivity(context, 0, bookComment.getComment_id(), bookComment.getBook_id(), bookComment.getUser_id(), 2);
            }
        });
    }

}
