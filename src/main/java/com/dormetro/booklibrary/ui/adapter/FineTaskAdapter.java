/*
 * Binds today's task list to RecyclerView rows: onCreateViewHolder inflates fine_task_item_layout
 * into a ViewHolder that caches its child views, and onBindViewHolder fills those views from the
 * bean at each position. The row's button label, colour and click action follow is_complete and
 * classify_id, and only "comment" and "share" tasks open UploadCommentImgActivity. The list is
 * kept by reference, not copied.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.model.FineTaskBean;
import com.dormetro.booklibrary.ui.activity.UploadCommentImgActivity;

import java.util.List;

/**
 * 精品任务
 */
public class FineTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<FineTaskBean.TodayTaskListBean> list;

    public FineTaskAdapter(Context context, List<FineTaskBean.TodayTaskListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fine_task_item_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
        ViewHolder holder = (ViewHolder) viewHolder;
        FineTaskBean.TodayTaskListBean bean = list.get(position);
        holder.taskTitle.setText(bean.getTitle());
        holder.firstTask.setVisibility("1".equals(bean.getIs_first()) ? View.VISIBLE : View.GONE);
        // With normal_reward 10 and vip_reward 20, this shows 奖励10花瓣  VIP奖励20花瓣.
        holder.taskIntegral.setText("奖励" + bean.getNormal_reward() + "花瓣  VIP奖励" + bean.getVip_reward() + "花瓣");
        // Shows the completed count over the allowed count, for example 3/5.
        holder.progress.setText(bean.getComplete_num() + "/" + bean.getLimit_num());
        // 市场好评、分享作品靠上传截图完成：UploadCommentImgActivity 的 type 0 / 1
        final int uploadType = "comment".equals(bean.getClassify_id()) ? 0 : "share".equals(bean.getClassify_id()) ? 1 : -1;
        boolean done = bean.getIs_complete() == 1;
        // A finished task reads 已完成. An unfinished task reads 去完成 when it can be done by upload,
        // and 未完成 otherwise.
        holder.taskBtn.setText(done ? "已完成" : uploadType >= 0 ? "去完成" : "未完成");
        holder.taskBtn.setBackgroundResource(done ? R.color.task_done_btn_bg : R.color.task_btn_bg);
        // Passing null for other tasks clears any listener that a recycled holder kept from an
        // earlier row.
        holder.taskBtn.setOnClickListener(uploadType < 0 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, UploadCommentImgActivity.class).putExtra("type", uploadType));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView taskTitle, taskIntegral, taskBtn, firstTask, progress;
        private ImageView taskIcon;
        private RecyclerView recyclerView;

        /**
         * Looks up the row's views once, so binding a row needs no findViewById calls.
         */
        public ViewHolder(View view) {
            super(view);
            taskBtn = (TextView) view.findViewById(R.id.taskBtn);
            taskTitle = (TextView) view.findViewById(R.id.taskTitle);
            firstTask = (TextView) view.findViewById(R.id.firstTask);
            taskIntegral = (TextView) view.findViewById(R.id.taskIntegral);
            progress = (TextView) view.findViewById(R.id.progress);
            taskIcon = (ImageView) view.findViewById(R.id.taskIcon);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        }
    }
}
