/*
 * Supplies the page view for an MZBanner carousel. createView inflates the banner layout and keeps
 * its image view, and onBind then loads the given image URL into that view through GlideUtils.
 * Passing type 1 to the constructor removes the corner radius and margins and stretches the image
 * to fill its bounds.
 */
package com.dormetro.booklibrary.ui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.util.GlideUtils;
import com.zhouwei.mzbanner.holder.MZViewHolder;

/**
 * BannerViewHolder Banner适配
 */

public class BannerViewHolder implements MZViewHolder<String> {
    private RoundedImageView mImageView;
    private int type;//为1时图片无圆角、无间距并拉伸铺满

    public BannerViewHolder(int type) {
        this.type = type;
    }

    @Override
    public View createView(Context context) {
        // 返回页面布局文件
        View view = LayoutInflater.from(context).inflate(R.layout.banner_layout, null);
        mImageView = view.findViewById(R.id.banner_image);
        if (type == 1) {
            mImageView.setCornerRadius(0);
            // The copy keeps only width and height, since getLayoutParams is typed as plain
            // LayoutParams, but the margins are zeroed on the next line anyway.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mImageView.getLayoutParams());
            layoutParams.setMargins(0, 0, 0, 0);//设置图片的间距
            mImageView.setLayoutParams(layoutParams);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return view;
    }

    @Override
    public void onBind(Context context, int position, String url) {
        // Relies on createView having run first, because mImageView is only assigned there.
        GlideUtils.loadImage(mImageView, url, context);
    }
}
