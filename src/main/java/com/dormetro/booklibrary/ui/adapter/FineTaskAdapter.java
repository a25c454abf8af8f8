package com.dormetro.booklibrary.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.model.FineTaskBean;

import java.util.List;

/**
 * 精品任务
 */
public class FineTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The list is held by reference, not copied.
     */
    private List<FineTaskBean.TodayTaskListBean> list;

    public FineTaskAdapter(Context context, List<FineTaskBean.TodayTaskListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false applies its layout params while leaving
        // attachment to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.fine_task_item_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView taskTitle, taskIntegral, taskBtn, firstTask, progress;
        private ImageView taskIcon;
        private RecyclerView recyclerView;

        /**
         * Looks up the item's views once per holder so they are not searched again on each bind.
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
