/*
 * Shows books one row each and is shared by several book lists. bindBook is static so
 * NewBookStoreAdapter can draw the same row inside its section cards, and onBindViewHolder just
 * calls it with the row's book.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.app.Activity;
import android.content.Context;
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

import java.util.List;

/**
 * 书城栏目的书单（更多、完结、分类、搜索结果）：封面、书名、作者、简介，点击进书籍详情
 */
public class StoreDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    private List<BookDetailResponse> list;

    /**
     * type、sex、index 与 toStoreDetailsActivity 的相同，只说明是哪一栏的书单；每一行都一样显示。
     */
    public StoreDetailsAdapter(Context context, List<BookDetailResponse> list, int type, int sex, int index) {
        // The context must be an Activity because rows open book detail through it; any other
        // Context fails this cast with a ClassCastException.
        this.context = (Activity) context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.store_book_item_layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBook(holder.itemView, list.get(position), context);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * 一本书的一行（store_book_item_layout），书城的栏目也用它
     */
    public static void bindBook(View row, final BookDetailResponse book, final Activity activity) {
        GlideUtils.loadImage((ImageView) row.findViewById(R.id.bookCover), book.getBook_image(), activity);
        ((TextView) row.findViewById(R.id.bookName)).setText(book.getBook_name());
        ((TextView) row.findViewById(R.id.authorName)).setText(book.getAuthor_name());
        ((TextView) row.findViewById(R.id.bookIntro)).setText(book.getBook_intro());
        // The listener is set again on each bind, and the final book captured here is the one the
        // row now shows, so a reused row opens the right book.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.toBookDetailActivity(activity, book.getBook_id());
            }
        });
    }
}
