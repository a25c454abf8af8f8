// Stand-in for MZBannerView (com.zhouwei.mzbanner.holder.MZViewHolder), written from its caller in this
// project (ui/adapter/holder/BannerViewHolder).
package com.zhouwei.mzbanner.holder;

import android.content.Context;
import android.view.View;

/** Builds and fills the view of one banner page. */
public interface MZViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
