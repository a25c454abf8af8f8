/*
 * A RecyclerView that calls LoadingListener.onLoadMore whenever the last adapter item is visible.
 * This is checked both while scrolling forward and when scrolling stops. isAtEnd uses the last
 * visible position for LinearLayoutManager and its subclass GridLayoutManager, and for other
 * managers it falls back to whether the list can still scroll down. Because both hooks can fire
 * for the same end position, the listener may be called several times for one page.
 */
package com.dormetro.booklibrary.widget.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 列表：滑到最后一项时回调 LoadingListener.onLoadMore()。
 * Every scroll that ends at the last item calls it again, so callers guard against asking for
 * the same page twice (they do, with page / lastPage).
 */
public class URecyclerView extends RecyclerView {
    private LoadingListener mLoadingListener;

    public URecyclerView(Context context) {
        super(context);
    }

    public URecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public URecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only positive deltas count, so scrolling back toward the start never triggers a load,
        // even while the end is still visible.
        if ((dx > 0 || dy > 0) && isAtEnd()) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // This catches a fling or drag that settles at the end, and fires again each time the list
        // comes to rest there.
        if (state == SCROLL_STATE_IDLE && isAtEnd()) {
            loadMore();
        }
    }

    private void loadMore() {
        if (mLoadingListener != null) {
            mLoadingListener.onLoadMore();
        }
    }

    /**
     * True when the last item is on screen. An empty list is never at its end.
     */
    private boolean isAtEnd() {
        LayoutManager manager = getLayoutManager();
        Adapter adapter = getAdapter();
        // Without a layout manager or adapter there is nothing to measure, so the answer is false.
        if (manager == null || adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        if (manager instanceof LinearLayoutManager) {
            // With 20 items, this is true once position 19 is at least partly visible.
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
        }
        // canScrollVertically(1) is false when no more content lies below the visible area.
        return !canScrollVertically(1);
    }

    public interface LoadingListener {
        void onLoadMore();
    }
}
