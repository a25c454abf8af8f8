/*
 * Shows one category of message in a RecyclerView, chosen by the type given to the constructor: 0
 * for system notices, 1 and 2 for comment messages on books and posts, 3 and 4 for likes on books
 * and posts. getItemViewType returns that same type for every position, so all rows in one adapter
 * share one holder kind and layout. onBindViewHolder then branches on type again to pick the
 * setter that fills the row. Taps hand control either to ActivityUtil for navigation or back to
 * the owning NewsInFragment, which receives reply requests through toComment and read receipts
 * through editReadState. The static squareid is written by toComment and is shared by every
 * instance.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.base.BaseActivity;
import com.dormetro.booklibrary.model.NewsBean;
import com.dormetro.booklibrary.ui.activity.SignActivity;
import com.dormetro.booklibrary.ui.fragment.NewsInFragment;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.TimeUtil;
import com.dormetro.booklibrary.util.Util;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    private List<NewsBean> list;
    /**
     * Message category, fixed for the adapter's lifetime. Values outside 0 to 4 inflate the like
     * layout but bind only the avatar, because the like branch fills the rest only for 3 and 4.
     */
    private int type;
    /**
     * Receives reply requests and mark-read requests. toComment checks it for null before use;
     * editReadState calls it without a check.
     */
    private NewsInFragment newsInFragment;
    /**
     * Static, so there is one value across all adapters. It starts at 0, and toComment sets it to
     * the post or book id passed with each reply request it forwards.
     */
    public static int squareid = 0;

    public NewsAdapter(Activity context, List<NewsBean> list, int type, NewsInFragment newsInFragment) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.newsInFragment = newsInFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView;
        RecyclerView.ViewHolder viewHolder;
        // viewType is always the adapter's type. 1 and 2 share the comment layout, and every value
        // other than 0, 1 and 2 falls through to the like layout.
        switch (viewType) {
            case 0:
                convertView = LayoutInflater.from(context).inflate(R.layout.news_notice_item_layout, parent, false);
                viewHolder = new NoticeViewHolder(convertView);
                break;
            case 1:
            case 2:
                convertView = LayoutInflater.from(context).inflate(R.layout.news_comment_item_layout, parent, false);
                viewHolder = new CommentViewHolder(convertView);
                break;
            default:
                convertView = LayoutInflater.from(context).inflate(R.layout.news_support_item_layout, parent, false);
                viewHolder = new SupportViewHolder(convertView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder kind mirrors type, so for a given adapter only one of these three branches
        // ever runs.
        if (holder instanceof NoticeViewHolder) {
            final NewsBean newsBean = list.get(position);
            if (newsBean != null) {
                final NoticeViewHolder noticeViewHolder = (NoticeViewHolder) holder;
                //设置标题
                Util.setTextViewContent(noticeViewHolder.noticeTitle, newsBean.getTitle());
                //通知内容
                Util.setTextViewContent(noticeViewHolder.contentText, newsBean.getContent());
                //时间
                noticeViewHolder.time.setText(TimeUtil.getTimeFormatText(((long) newsBean.getAdd_time()) * 1000));
                //未读标志
                if (newsBean.getIs_read() == 0) {
                    noticeViewHolder.dot.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not
                    // shift between read and unread.
                    noticeViewHolder.dot.setVisibility(View.INVISIBLE);
                }
                // cnt_type decides both the layout shape below and the destination in the click
                // listener. It is final so the anonymous listener can capture it.
                final int cnt_type = newsBean.getCnt_type();
                // Values 2 to 5 show the text with a details prompt and no image. Value 0 hides
                // the text, and shows the image only when img is non-empty and the read-more
                // prompt only when link is non-empty. Any other value shows the text alone. Every
                // branch sets the visibility of all three views, so a recycled row never keeps an
                // earlier row's visibility.
                switch (cnt_type) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        noticeViewHolder.contentImg.setVisibility(View.GONE);
                        noticeViewHolder.toDetails.setText("查看详情→");
                        noticeViewHolder.toDetails.setVisibility(View.VISIBLE);
                        noticeViewHolder.contentText.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        noticeViewHolder.contentText.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(newsBean.getImg())) {
                            noticeViewHolder.contentImg.setVisibility(View.VISIBLE);
                            //设置通知图片
                            GlideUtils.loadImage(noticeViewHolder.contentImg, newsBean.getImg(), context);

                        } else {
                            noticeViewHolder.contentImg.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(newsBean.getLink())) {
                            noticeViewHolder.toDetails.setVisibility(View.VISIBLE);
                            noticeViewHolder.toDetails.setText("阅读全文→");
                        } else {
                            noticeViewHolder.toDetails.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        noticeViewHolder.contentText.setVisibility(View.VISIBLE);
                        noticeViewHolder.contentImg.setVisibility(View.GONE);
                        noticeViewHolder.toDetails.setVisibility(View.GONE);
                        break;
                }

                // The whole row is the click target. A tap first marks the message read, then
                // navigates.
                noticeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // comment_id is turned into the message id string, for example 42 becomes
                        // "42". editReadState reports it only while the item is not yet marked
                        // read.
                        editReadState(position, newsBean.getComment_id() + "", noticeViewHolder);

                        // Cases match the layout switch: 2 opens the post detail screen for
                        // square_id, 3 opens the reader for book_id, 4 opens a fixed web address,
                        // and 5 opens SignActivity. Case 0 opens link only when it is non-empty.
                        // Any other value only marks the row read.
                        switch (cnt_type) {
                            case 2:
                                ActivityUtil.toSquareDetailsActivity(context, newsBean.getSquare_id(), 1);
                                break;
                            case 3:
                                ActivityUtil.toReadActivity(context, newsBean.getBook_id(), 0);
                                break;
                            case 4:
                                ActivityUtil.toWebViewActivity(context, "https://s.novelapp.example/user_rechargelog");
                                break;
                            case 5:
                                ActivityUtil.toCommonActivity(context, SignActivity.class);
                                break;
                            case 0:
                                if (!TextUtils.isEmpty(newsBean.getLink())) {
                                    ActivityUtil.toWebViewActivity(context, newsBean.getLink());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        } else if (holder instanceof CommentViewHolder) {
            NewsBean newsBean = list.get(position);
            if (newsBean != null) {
                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                //设置用户头像
                GlideUtils.loadAvatar(commentViewHolder.userHead, newsBean.getComment_user_avatar(), context);

                // Types 1 and 2 both reach this holder. The avatar is bound for either, then the
                // setter for the matching type fills the rest; any other type leaves those fields
                // as they were.
                if (type == 1) {
                    //书籍评论消息
                    setBookCommentData(commentViewHolder, newsBean, position);

                } else if (type == 2) {
                    //帖子评论消息
                    setPostCommentData(commentViewHolder, newsBean, position);

                }
            }
        } else if (holder instanceof SupportViewHolder) {
            NewsBean newsBean = list.get(position);
            if (newsBean != null) {
                SupportViewHolder supportViewHolder = (SupportViewHolder) holder;
                //设置用户头像
                GlideUtils.loadAvatar(supportViewHolder.userHead, newsBean.getComment_user_avatar(), context);

                if (type == 3) {
                    //书籍赞消息
                    setBookSupportData(supportViewHolder, newsBean, position);

                } else if (type == 4) {
                    //帖子赞消息
                    setPostSupportData(supportViewHolder, newsBean, position);
                }
            }
        }
    }

    /**
     * 设置书籍评论数据
     *
     * @param commentViewHolder commentViewHolder
     * @param newsBean          newsBean
     * @param pos               pos
     */
    private void setBookCommentData(CommentViewHolder commentViewHolder, final NewsBean newsBean, int pos) {
        //设置用户名
        Util.setTextViewContent(commentViewHolder.userName, newsBean.getSupport_user_name());
        //设置评论内容
        Util.setTextViewContent(commentViewHolder.originalContent, newsBean.getContent());
        //设置时间
        commentViewHolder.time.setText(TimeUtil.getTimeFormatText(((long) newsBean.getComment_addtime()) * 1000));
        // comment_type 1 means a direct comment on the user's book, and any other value is treated
        // as a reply to the user's own comment. Times in this setter and the others are cast to
        // long before multiplying by 1000, because a seconds value such as 1600000000 times 1000
        // exceeds the int range.
        if (newsBean.getComment_type() == 1) {
            commentViewHolder.userAction.setText("评论了我的作品");
            commentViewHolder.myCommentContent.setVisibility(View.GONE);
            commentViewHolder.line.setVisibility(View.GONE);
            // The null check here and the emptiness check below differ. A null book name skips
            // both steps, while an empty one sets this text but skips the span step.
            if (newsBean.getComment_book_name() != null) {
                commentViewHolder.postContent.setText("来自" + newsBean.getAuthor_name() + "的作品《" + newsBean.getComment_book_name().trim() + "》");
            }
            // The span helper reads the text just set on postContent, so it has to run after
            // setText. It receives the two marker words, the bracketed book name, book_id and kind
            // 2.
            if (!TextUtils.isEmpty(newsBean.getComment_book_name())) {
                Util.getSpannableTextColor(context, commentViewHolder.postContent, commentViewHolder.postContent.getText().toString().trim(), "来自", "的作品",
                        "《" + newsBean.getComment_book_name().trim() + "》", newsBean.getBook_id(), R.color.store_item_left_book_type, 2);
            }
        } else {
            // Reply rows show the user's earlier comment and the divider line, while
            // direct-comment rows hide both. Each branch sets them explicitly so recycled views
            // are correct.
            commentViewHolder.userAction.setText("回复了我的评论");
            //我的评论设置
            if (newsBean.getComment_p_content() != null) {
                commentViewHolder.myCommentContent.setText("我的评论:" + newsBean.getComment_p_content());
            } else {
                commentViewHolder.myCommentContent.setText("");
            }
            commentViewHolder.myCommentContent.setVisibility(View.VISIBLE);
            commentViewHolder.line.setVisibility(View.VISIBLE);
            if (newsBean.getComment_book_name() != null) {
                // This is the same source line as the direct-comment branch plus a trailing
                // suffix. The span target passed below includes that same suffix.
                commentViewHolder.postContent.setText("来自" + newsBean.getAuthor_name() + "的作品《" + newsBean.getComment_book_name().trim() + "》" + "的评论");

            }
            if (!TextUtils.isEmpty(newsBean.getComment_book_name())) {
                Util.getSpannableTextColor(context, commentViewHolder.postContent, commentViewHolder.postContent.getText().toString().trim(), "来自", "的作品",
                        "《" + newsBean.getComment_book_name().trim() + "》的评论", newsBean.getBook_id(), R.color.store_item_left_book_type, 2);
            }
        }
        // Set after both branches, so either kind of row truncates the source line at its end.
        commentViewHolder.postContent.setEllipsize(TextUtils.TruncateAt.END);
        //跳转到回复页面
        commentViewHolder.originalContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Book replies name the commenter by support_user_name and target comment_p_id
                // with kind 2. The post version uses comment_username and comment_id with kind 1.
                toComment(newsBean.getSupport_user_name(), newsBean.getUser_id(), newsBean.getBook_id(), newsBean.getComment_p_id(), 2);
            }
        });
    }

    /**
     * 设置帖子评论数据
     *
     * @param commentViewHolder commentViewHolder
     * @param newsBean          newsBean
     * @param pos               pos
     */
    private void setPostCommentData(CommentViewHolder commentViewHolder, final NewsBean newsBean, int pos) {
        //设置用户名
        Util.setTextViewContent(commentViewHolder.userName, newsBean.getComment_username());
        //设置评论内容
        Util.setTextViewContent(commentViewHolder.originalContent, newsBean.getContent());
        //设置时间
        commentViewHolder.time.setText(TimeUtil.getTimeFormatText(((long) newsBean.getComment_addtime()) * 1000));
        // Post comments take the name from comment_username where book comments use
        // support_user_name. Otherwise the two branches follow the book version's layout rules.
        if (newsBean.getComment_type() == 1) {
            commentViewHolder.userAction.setText("评论了我的帖子");
            commentViewHolder.myCommentContent.setVisibility(View.GONE);
            commentViewHolder.line.setVisibility(View.GONE);
            // The source line is written only when both the post title and comment_replyusername
            // are non-null, although only the title appears in the text, wrapped by
            // Util.quoteTitle.
            if (newsBean.getComment_square_title() != null && newsBean.getComment_replyusername() != null) {
                commentViewHolder.postContent.setText("来自" + newsBean.getAuthor_name() + "的帖子"
                        + Util.quoteTitle(newsBean.getComment_square_title(), context));
            }
            if (!TextUtils.isEmpty(newsBean.getComment_square_title())) {
                // Post spans use type 1 and comment_squareid. The title passed is the raw one, not
                // the quoteTitle output shown in the text.
                Util.getSpannableTextColor(context, commentViewHolder.postContent, commentViewHolder.postContent.getText().toString().trim(), "来自", "的帖子",
                        newsBean.getComment_square_title(), newsBean.getComment_squareid(), R.color.store_item_left_book_type, 1);
            }
            commentViewHolder.postContent.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            commentViewHolder.userAction.setText("回复了我的评论");
            commentViewHolder.myCommentContent.setVisibility(View.VISIBLE);
            commentViewHolder.line.setVisibility(View.VISIBLE);
            if (newsBean.getComment_square_title() != null && newsBean.getComment_replyusername() != null) {
                commentViewHolder.postContent.setText("来自" + newsBean.getAuthor_name() + "的帖子"
                        + Util.quoteTitle(newsBean.getComment_square_title(), context));
            }
            if (newsBean.getComment_p_content() != null) {
                commentViewHolder.myCommentContent.setText("我的评论:" + newsBean.getComment_p_content());
            } else {
                commentViewHolder.myCommentContent.setText("");
            }
            if (!TextUtils.isEmpty(newsBean.getComment_square_title())) {
                Util.getSpannableTextColor(context, commentViewHolder.postContent, commentViewHolder.postContent.getText().toString().trim(), "来自", "的帖子",
                        newsBean.getComment_square_title(), newsBean.getComment_squareid(), R.color.store_item_left_book_type, 1);
            }
            commentViewHolder.postContent.setEllipsize(TextUtils.TruncateAt.END);
        }
        //跳转到评论回复页
        commentViewHolder.originalContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // comment_squareid is passed as square_id, which toComment also stores in the
                // static squareid before forwarding.
                toComment(newsBean.getComment_username(), newsBean.getComment_userid(), newsBean.getComment_squareid(), newsBean.getComment_id(), 1);

            }
        });
    }

    /**
     * 设置书籍点赞数据
     *
     * @param supportViewHolder supportViewHolder
     * @param newsBean          newsBean
     * @param pos               pos
     */
    private void setBookSupportData(SupportViewHolder supportViewHolder, NewsBean newsBean, final int pos) {
        //设置用户名
        Util.setTextViewContent(supportViewHolder.userName, newsBean.getSupport_user_name());
        //设置时间
        supportViewHolder.time.setText(TimeUtil.getTimeFormatText(((long) newsBean.getAdd_time()) * 1000));
        // support_type 1 is a like on the book itself and shows the book line passed to the span
        // helper. Any other value is a like on a comment and shows the comment text from
        // cmt_content instead. This setter takes its time from add_time, while the post version
        // uses comment_addtime.
        if (newsBean.getSupport_type() == 1) {
            supportViewHolder.userAction.setText("赞了我的作品");
            if (newsBean.getComment_book_name() != null) {
                supportViewHolder.originalContent.setText("来自我的作品《" + newsBean.getComment_book_name().trim() + "》");
            }
            if (!TextUtils.isEmpty(newsBean.getComment_book_name())) {
                Util.getSpannableTextColor(context, supportViewHolder.originalContent, supportViewHolder.originalContent.getText().toString().trim(), "来自", "的作品",
                        "《" + newsBean.getComment_book_name().trim() + "》", newsBean.getBook_id(), R.color.store_item_left_book_type, 2);
            }
        } else {
            supportViewHolder.userAction.setText("赞了我的评论");
            //设置评论内容
            Util.setTextViewContent(supportViewHolder.originalContent, newsBean.getCmt_content());
        }

    }

    /**
     * 设置帖子点赞数据
     *
     * @param supportViewHolder supportViewHolder
     * @param newsBean          newsBean
     * @param pos               pos
     */
    private void setPostSupportData(SupportViewHolder supportViewHolder, NewsBean newsBean, int pos) {
        //设置用户名
        Util.setTextViewContent(supportViewHolder.userName, newsBean.getSupport_user_name());
        //设置时间
        supportViewHolder.time.setText(TimeUtil.getTimeFormatText(((long) newsBean.getComment_addtime()) * 1000));
        // Post likes pass square_id to the span helper, while post comments pass comment_squareid.
        // The comment-like branch shows comment_comment_title rather than content.
        if (newsBean.getSupport_type() == 1) {
            supportViewHolder.userAction.setText("赞了我的帖子");
            if (newsBean.getComment_square_title() != null) {
                supportViewHolder.originalContent.setText("来自我的帖子"
                        + Util.quoteTitle(newsBean.getComment_square_title(), context));
            }
            if (!TextUtils.isEmpty(newsBean.getComment_square_title())) {
                Util.getSpannableTextColor(context, supportViewHolder.originalContent, supportViewHolder.originalContent.getText().toString().trim(), "来自", "的帖子",
                        newsBean.getComment_square_title(), newsBean.getSquare_id(), R.color.store_item_left_book_type, 1);
            }
        } else {
            supportViewHolder.userAction.setText("赞了我的评论");
            Util.setTextViewContent(supportViewHolder.originalContent, newsBean.getComment_comment_title());
        }
    }

    /**
     * 跳转到回复
     *
     * @param username  被评论的用户名
     * @param user_id   被评论者ID
     * @param square_id 帖子或书籍ID
     * @param pid       评论ID
     * @param type      类型 1，帖子评论。2，书评
     */
    private void toComment(String username, int user_id, int square_id, int pid, int type) {
        // With no fragment the call does nothing, and squareid keeps its previous value.
        if (newsInFragment != null) {
            // Stored before delegating, so the id is already in place while the fragment handles
            // the request.
            squareid = square_id;
            newsInFragment.toComment(username, user_id, square_id, pid, type);
        }
    }

    private void editReadState(int pos, String messageId, RecyclerView.ViewHolder viewHolder) {
        // The flag is read from the list item, not the view. Any value other than 1, including 0,
        // starts the marking.
        int isread = list.get(pos).getIs_read();
        if (isread != 1) {
            if (viewHolder instanceof NoticeViewHolder) {
                final NoticeViewHolder noticeViewHolder = (NoticeViewHolder) viewHolder;
                // The list item is updated first so a later rebind keeps the dot hidden. Then the
                // dot is hidden now and the fragment is given the message id.
                list.get(pos).setIs_read(1);
                noticeViewHolder.dot.setVisibility(View.INVISIBLE);
                newsInFragment.user_readMsg(messageId);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the constructor's type, so onCreateViewHolder builds a single
        // holder kind for the whole list.
        return type;
    }

    /**
     * 系统通知
     */
    private class NoticeViewHolder extends RecyclerView.ViewHolder {
        //通知图片
        private ImageView contentImg;
        //通知标题
        private TextView noticeTitle;
        //通知内容
        private TextView contentText;
        //未读标志
        private TextView dot;
        //时间
        private TextView time;
        //阅读全文
        private TextView toDetails;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            contentImg = (ImageView) itemView.findViewById(R.id.contentImage);
            noticeTitle = (TextView) itemView.findViewById(R.id.noticeTitle);
            contentText = (TextView) itemView.findViewById(R.id.contentText);
            dot = (TextView) itemView.findViewById(R.id.dot);
            time = (TextView) itemView.findViewById(R.id.time);
            toDetails = (TextView) itemView.findViewById(R.id.toDetails);
            //根据比例缩放
            ViewGroup.LayoutParams layoutParams = contentImg.getLayoutParams();
            // The image height follows the width at a 2.7 to 1 ratio. Usable width is the device
            // width minus 40dp; for example, 1080 px minus 120 px (if dp2px gives 120 at density
            // 3) leaves 960, and 960 / 2.7 truncates to 355 px. This relies on context being set,
            // which the outer constructor does before any holder is built.
            int realWidth = BaseActivity.deviceWidth - Util.dp2px(context, 40.0F);
            layoutParams.height = (int) (realWidth / 2.7);
            contentImg.setLayoutParams(layoutParams);
        }
    }

    /**
     * 评论消息
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        //用户头像
        private ImageView userHead;
        //用户的一些操作
        private TextView userAction;
        //用户名
        private TextView userName;
        //时间
        private TextView time;
        //用户评论的内容
        private TextView originalContent;
        /**
         * The user's own earlier comment, shown only on reply rows, together with line.
         */
        private TextView myCommentContent;
        //下面的部分
        private LinearLayout bottomLayout;
        //来自哪个作品
        private TextView postContent;
        private View dot;
        /**
         * Divider that is shown with myCommentContent on reply rows and hidden on direct-comment
         * rows.
         */
        private View line;

        public CommentViewHolder(View itemView) {
            super(itemView);
            userHead = (ImageView) itemView.findViewById(R.id.userHead);
            userName = (TextView) itemView.findViewById(R.id.userName);
            userAction = (TextView) itemView.findViewById(R.id.userAction);
            time = (TextView) itemView.findViewById(R.id.time);
            originalContent = (TextView) itemView.findViewById(R.id.originalContent);
            myCommentContent = (TextView) itemView.findViewById(R.id.myCommentContent);
            postContent = (TextView) itemView.findViewById(R.id.postContent);
            line = itemView.findViewById(R.id.line);
            bottomLayout = (LinearLayout) itemView.findViewById(R.id.bottomLayout);
            dot = itemView.findViewById(R.id.dot);
        }
    }

    /**
     * 赞消息
     */
    private class SupportViewHolder extends RecyclerView.ViewHolder {
        //用户头像
        private ImageView userHead;
        //用户名
        private TextView userName;
        //用户的一些操作
        private TextView userAction;
        //时间
        private TextView time;
        //用户评论的内容
        private TextView originalContent;
        private View dot;

        public SupportViewHolder(View itemView) {
            super(itemView);
            userHead = (ImageView) itemView.findViewById(R.id.userHead);
            userName = (TextView) itemView.findViewById(R.id.userName);
            userAction = (TextView) itemView.findViewById(R.id.userAction);
            time = (TextView) itemView.findViewById(R.id.time);
            originalContent = (TextView) itemView.findViewById(R.id.originalContent);
            dot = itemView.findViewById(R.id.dot);
        }
    }


}
