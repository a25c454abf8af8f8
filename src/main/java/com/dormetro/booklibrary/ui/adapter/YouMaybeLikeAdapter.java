/*
 * Shows up to three books from a list, each row with a cover, name and intro. Tapping a row opens
 * reading for that row's book through ActivityUtil.toReadActivity. All rows share one view type
 * and layout. Each holder looks its views up once when created, so binds only reassign content and
 * the click listener.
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
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.Util;

import java.util.List;

public class YouMaybeLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BookDetailResponse> list;
    private Activity context;

    public YouMaybeLikeAdapter(Activity context, List<BookDetailResponse> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.you_maybe_like_item, parent, false);
        return new YouMaybeLikeViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof YouMaybeLikeViewHolder) {
            // Binding only reaches positions below getItemCount, so in a longer list the elements
            // from index 3 on are never read.
            final BookDetailResponse response = list.get(position);
            if (response != null) {
                YouMaybeLikeViewHolder youMaybeLikeViewHolder = (YouMaybeLikeViewHolder) holder;
                GlideUtils.loadImage(youMaybeLikeViewHolder.bookCover, response.getBook_image(),context);
                Util.setTextViewContent(youMaybeLikeViewHolder.bookName,  response.getBook_name());
                Util.setTextViewContent(youMaybeLikeViewHolder.bookIntro,   response.getBook_intro());
                // The listener is reset on every bind and captures the final response, so a
                // recycled row opens the book it currently shows.
                youMaybeLikeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtil.toReadActivity(context, response);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Delegating to the superclass gives every row the same view type, so the single layout in
        // onCreateViewHolder serves all rows.
        return super.getItemViewType(position);
    }

    // shows at most three items
    @Override
    public int getItemCount() {
        // The nested conditional groups as list == null ? 0 : (size > 3 ? 3 : size); for example,
        // 5 items give 3, 2 items give 2, and a null list gives 0.
        return list == null ? 0 : list.size()>3?3:list.size();
    }

    /**
     * Holds the cover, name and intro views found when the row is inflated, so binds skip
     * findViewById.
     */
    private class YouMaybeLikeViewHolder extends RecyclerView.ViewHolder {

        private ImageView bookCover;
        private TextView bookName, bookIntro;

        public YouMaybeLikeViewHolder(View itemView) {
            super(itemView);
            bookCover = itemView.findViewById(R.id.bookCover);
            bookName = itemView.findViewById(R.id.bookName);
            bookIntro = itemView.findViewById(R.id.bookIntro);
        }
    }
}
