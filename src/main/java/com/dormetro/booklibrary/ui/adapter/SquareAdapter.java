/*
 * Binds square posts into cards and opens the detail screen for a tapped post. The adapter holds
 * the caller's list, so refreshCurrentItem writes the updated post straight into that list and
 * redraws only its row. Each card shows the author, time, title, content and counts read from its
 * SquareBean.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.model.SquareBean;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.TimeUtil;

import java.util.List;

/**
 * 广场帖子列表（广场、我的帖子）。点一行打开帖子详情（请求码 12），详情页带回的帖子由
 * refreshCurrentItem 换进列表。
 */
public class SquareAdapter extends RecyclerView.Adapter<SquareAdapter.SquareViewHolder> {
    private Activity context;
    /**
     * The caller's own list, not a copy: changes made through refreshCurrentItem are seen by its
     * owner too, and the list must support set().
     */
    private List<SquareBean> list;

    public SquareAdapter(Activity context, List<SquareBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public SquareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.square_item_layout, parent, false);
        return new SquareViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(SquareViewHolder holder, int position) {
        final SquareBean squareBean = list.get(position);
        // A null entry binds nothing.
        if (squareBean == null) {
            return;
        }
        //发帖人头像、昵称
        GlideUtils.loadImage(holder.userHead, squareBean.getUser_avatar(), context, R.mipmap.fine_user_head);
        holder.userName.setText(squareBean.getUser_nickname());
        //发帖时间（秒转毫秒）
        holder.sendTime.setText(TimeUtil.getTimeFormatText(squareBean.getAdd_time() * 1000));
        //标题、内容
        holder.title.setText(squareBean.getTitle());
        holder.content.setText(squareBean.getContent());
        //评论数、点赞数
        holder.commentNum.setText("评论 " + squareBean.getComment_count());
        holder.supportNum.setText("赞 " + squareBean.getSupport_count());

        //帖子详情
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click captures this bean, so a tap opens the post the row showed when it was
                // bound; 1 and 12 are passed on unchanged.
                ActivityUtil.toSquareDetailsActivity(context, squareBean.getSquare_id(), 1, 12);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * 用详情页带回的帖子替换列表里同一 ID 的那一项
     */
    public void refreshCurrentItem(SquareBean squareBean) {
        // Nothing happens without a list or a post.
        if (list == null || squareBean == null) {
            return;
        }
        // Linear scan by square id: only the first match is replaced, and notifyItemChanged(i)
        // redraws just that row; a post no longer in the list is ignored.
        for (int i = 0; i < list.size(); i++) {
            SquareBean bean = list.get(i);
            if (bean != null && bean.getSquare_id() == squareBean.getSquare_id()) {
                list.set(i, squareBean);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Looks up each child view once when the card is created, so binding only sets text and
     * images.
     */
    static class SquareViewHolder extends RecyclerView.ViewHolder {
        //发帖人头像
        private ImageView userHead;
        //发帖人昵称
        private TextView userName;
        //发帖时间
        private TextView sendTime;
        //标题
        private TextView title;
        //内容
        private TextView content;
        //评论数
        private TextView commentNum;
        //点赞数
        private TextView supportNum;

        SquareViewHolder(View itemView) {
            super(itemView);
            userHead = (ImageView) itemView.findViewById(R.id.userHead);
            userName = (TextView) itemView.findViewById(R.id.userName);
            sendTime = (TextView) itemView.findViewById(R.id.sendTime);
            title = (TextView) itemView.findViewById(R.id.squareTitle);
            content = (TextView) itemView.findViewById(R.id.squareContent);
            commentNum = (TextView) itemView.findViewById(R.id.commentNum);
            supportNum = (TextView) itemView.findViewById(R.id.supportNum);
        }
    }
}
