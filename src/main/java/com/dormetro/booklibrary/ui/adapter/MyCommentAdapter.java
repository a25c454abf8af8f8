/*
 * Shows the current user's own comments in a RecyclerView, with one row per MyCommentBean, all
 * built from the same item layout. The constructor keeps the Activity and the list, and creates
 * one BookCommentSupportUtils bound to that Activity. onBindViewHolder fills a CommentViewHolder
 * from the bean and sets up three click targets. The reply count opens the reply screen, the like
 * count sends or cancels a like through the shared helper, and the book name opens the book's
 * detail screen. getItemCount reads the list's current size, so the row count follows the list the
 * caller passed in.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.model.MyCommentBean;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.BookCommentSupportUtils;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.TimeUtil;

import java.util.List;

public class MyCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    private List<MyCommentBean> list;
    /**
     * One helper per adapter, created in the constructor and shared by every row's like click.
     * Each click passes it that row's book id, comment id and bound position.
     */
    private BookCommentSupportUtils supportUtils;

    public MyCommentAdapter(Activity context, List<MyCommentBean> list) {
        this.context = context;
        this.list = list;
        supportUtils = new BookCommentSupportUtils(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView;
        RecyclerView.ViewHolder viewHolder;
        // Both branches inflate the same layout and holder. getItemViewType is not overridden, so
        // RecyclerView's default passes 0 for every row.
        switch (viewType) {
            case 0: {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_comment_item_layout, parent, false);
                viewHolder = new CommentViewHolder(convertView);
                break;
            }
            default: {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_comment_item_layout, parent, false);
                viewHolder = new CommentViewHolder(convertView);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CommentViewHolder) {
            // The bean is read at the bound position. A null entry skips all of the binding below,
            // including the click listeners.
            final MyCommentBean myCommentBean = list.get(position);
            if (myCommentBean != null) {
                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                //设置用户头像
                Log.d("myCommentBean", "getUser_avatar===" + myCommentBean.getUser_avatar());
                GlideUtils.loadImage(commentViewHolder.userHead, myCommentBean.getUser_avatar(), context);
                //设置姓名
                commentViewHolder.userName.setText(myCommentBean.getUser_name());
                //评论时间（秒转毫秒）
                long addTime = Long.parseLong(myCommentBean.getAdd_time() + "000");
                // addTime is the seconds value with "000" appended, which is the same as
                // multiplying by 1000, so TimeUtil receives milliseconds: "1500000000" becomes
                // 1500000000000. A non-numeric add_time makes Long.parseLong throw
                // NumberFormatException during binding.
                commentViewHolder.sendTime.setText(TimeUtil.getTimeFormatText(addTime));

                // When content or bookname is null the view is cleared, so a recycled row shows
                // none of an earlier comment's values.
                if (myCommentBean.getContent() != null) {
                    //评论内容
                    commentViewHolder.commentContent.setText(myCommentBean.getContent());
                } else {
                    commentViewHolder.commentContent.setText("");
                }

                if (myCommentBean.getBookname() != null) {
                    //来自书籍
                    commentViewHolder.bookName.setText("《" + myCommentBean.getBookname().trim() + "》");
                } else {
                    commentViewHolder.bookName.setText("");
                }

                //回复数
                commentViewHolder.commentReplyNum.setText("回复 " + myCommentBean.getReply_count());
                //支持数
                commentViewHolder.supportNum.setText("赞 " + myCommentBean.getSupport_count());


                //点击回复
                commentViewHolder.commentReplyNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reply count and user id are stored as strings and parsed to int only at
                        // click time, so a non-numeric value throws NumberFormatException when the
                        // user taps. The trailing 2 is passed through unchanged.
                        ActivityUtil.toCommentReplyActivity(context, Integer.parseInt(myCommentBean.getReply_count()), myCommentBean.getId(),
                                myCommentBean.getBook_id(), Integer.parseInt(myCommentBean.getUser_id()), 2);

                    }
                });
                //点击赞
                commentViewHolder.supportNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (supportUtils != null) {
                            // Only is_support values 0 and 1 do anything: 0 sends a like and 1
                            // cancels it, while any other value ignores the tap. The position is
                            // the one captured when this row was bound.
                            if (myCommentBean.getIs_support() == 0) {
                                supportUtils.commentSupport(myCommentBean.getBook_id(), myCommentBean.getId(), position);
                            } else if (myCommentBean.getIs_support() == 1) {
                                supportUtils.cancelCommentSupport(myCommentBean.getBook_id(), myCommentBean.getId(), position);
                            }
                        }
                    }
                });
                commentViewHolder.bookName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityUtil.toBookDetailActivity(context, myCommentBean.getBook_id());
                    }
                });
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {
        //用户头像
        private ImageView userHead;
        //用户名
        private TextView userName;
        //发送时间
        private TextView sendTime;
        //评论内容
        private TextView commentContent;
        //评论的书名
        private TextView bookName;
        //评论的回复数
        private TextView commentReplyNum;
        //评论的赞数
        private TextView supportNum;

        public CommentViewHolder(View itemView) {
            super(itemView);
            userHead = (ImageView) itemView.findViewById(R.id.userHead);
            userName = (TextView) itemView.findViewById(R.id.userName);
            sendTime = (TextView) itemView.findViewById(R.id.sendTime);
            commentContent = (TextView) itemView.findViewById(R.id.commentContent);
            bookName = (TextView) itemView.findViewById(R.id.bookName);
            commentReplyNum = (TextView) itemView.findViewById(R.id.commentReplyNum);
            supportNum = (TextView) itemView.findViewById(R.id.supportNum);
        }
    }
}
