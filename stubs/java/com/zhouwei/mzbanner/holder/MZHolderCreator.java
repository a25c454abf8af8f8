// Stand-in for MZBannerView (com.zhouwei.mzbanner.holder.MZHolderCreator), written from its caller in this
// project (ui/adapter/MonthlyPackageAdapter).
package com.zhouwei.mzbanner.holder;

/** Makes a new holder for each banner page. */
public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
