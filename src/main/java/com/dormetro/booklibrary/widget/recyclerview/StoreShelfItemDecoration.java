/*
 * Adds spacing around RecyclerView items: each row gets vertical space below it, and the first row
 * also gets it above. Horizontal space is split across grid columns so all columns end up equally
 * wide.
 */
package com.dormetro.booklibrary.widget.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表/书架间距：左右各 horizontal，上下 vertical（第一行也留上边距）。
 * In a grid the horizontal space is shared so every column gets the same width.
 */
public class StoreShelfItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontal;
    private int vertical;

    public StoreShelfItemDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Any layout manager that is not a GridLayoutManager counts as a single column.
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        // The column is position modulo spanCount, which matches the grid only when every item
        // spans one column.
        int column = position % spanCount;
        // Example with 3 columns and 15: edges get 15, and each gap between columns is 15.
        outRect.left = horizontal - column * horizontal / spanCount;
        outRect.right = (column + 1) * horizontal / spanCount;
        // Only the first row gets a top margin; later rows are separated by the bottom margin of
        // the row above.
        outRect.top = position < spanCount ? vertical : 0;
        outRect.bottom = vertical;
    }
}
