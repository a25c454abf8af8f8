/*
 * Binds BookDetailResponse items into rows showing the cover, name, latest chapter title,
 * formatted creation time, and collect, comment and read counts. Each bind also attaches two click
 * listeners that capture that row's response. The share button opens a MyBookShareSelectTextDialog
 * seeded with the book and its intro. Tapping the whole row opens reading through
 * ActivityUtil.toReadActivity. The list is held by reference, and getItemCount treats null as
 * empty.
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
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.dialog.MyBookShareSelectTextDialog;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.TimeUtil;
import com.dormetro.booklibrary.util.Util;

import java.util.List;

public class WorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    private List<BookDetailResponse> list;

    public WorksAdapter(Activity context, List<BookDetailResponse> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.my_works_item_layout, parent, false);
        return new MyWorkViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyWorkViewHolder) {
            final BookDetailResponse response = list.get(position);
            if (response != null) {
                MyWorkViewHolder myWorkViewHolder = (MyWorkViewHolder) holder;
                GlideUtils.loadImage(myWorkViewHolder.bookCover,  response.getBook_image(), context);
                Util.setTextViewContent(myWorkViewHolder.bookName, response.getBook_name());
                Util.setTextViewContent(myWorkViewHolder.endChapter,  response.getLast_update_chapter_title());
                // create time is in seconds, append "000" for milliseconds
                myWorkViewHolder.createTime.setText(TimeUtil.getTimeFormatText(Long.parseLong(response.getCreate_time() + "000")));
                myWorkViewHolder.fansNum.setText(Util.getFloat(response.getCollect_num()));
                // The comment count arrives as a string and must parse as an int. When it is null,
                // the text view is cleared, since rows are recycled.
                if(response.getComment_num()!=null) {
                    myWorkViewHolder.commentNum.setText(Util.getFloat(Integer.parseInt(response.getComment_num())));
                }else {
                    myWorkViewHolder.commentNum.setText("");
                }
                // The read count goes through getTenFloat, while the other counts use getFloat. A
                // count of zero hides the view with INVISIBLE, which keeps its space in the
                // layout; any other count sets it visible again, because rows are recycled.
                myWorkViewHolder.lookNum.setText(Util.getTenFloat(response.getRead_num()) + "次阅读");
                if(response.getRead_num()==0){
                    myWorkViewHolder.lookNum.setVisibility(View.INVISIBLE);
                }else {
                    myWorkViewHolder.lookNum.setVisibility(View.VISIBLE);
                }
                // Both listeners are replaced on each bind and capture the final response, so a
                // click acts on the book last bound to this row.
                myWorkViewHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareBtn(response);
                    }
                });
                myWorkViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtil.toReadActivity(context,  response);
                    }
                });
            }
        }
    }

    /**
     * Builds a new dialog on every share tap with the adapter's activity as context, passing the
     * whole response and, separately, its intro, then shows it.
     */
    private void shareBtn(BookDetailResponse response) {
        MyBookShareSelectTextDialog selectTextDialog=new MyBookShareSelectTextDialog(context);
        selectTextDialog.setData( response, response.getBook_intro());
        selectTextDialog.show();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the row's views once when the holder is created; onBindViewHolder then only
     * reassigns their content.
     */
    public class MyWorkViewHolder extends RecyclerView.ViewHolder {
        private ImageView bookCover;
        private TextView bookName;
        private TextView createTime;
        private TextView endChapter;
        private TextView fansNum;
        private TextView commentNum;
        private TextView lookNum;
        private TextView shareBtn;

        public MyWorkViewHolder(View itemView) {
            super(itemView);
            bookCover = itemView.findViewById(R.id.bookCover);
            bookName = itemView.findViewById(R.id.bookName);
            createTime = itemView.findViewById(R.id.createTime);
            endChapter = itemView.findViewById(R.id.endChapter);
            fansNum = itemView.findViewById(R.id.fansNum);
            commentNum = itemView.findViewById(R.id.commentNum);
            lookNum = itemView.findViewById(R.id.lookNum);
            shareBtn = itemView.findViewById(R.id.shareBtn);
        }
    }
}
