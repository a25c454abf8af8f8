/*
 * Thin wrappers over Glide that load a URL, a resource id or a local file into an ImageView. Each
 * call starts a new request bound to the given context. The variants differ only in their options:
 * a placeholder that doubles as the error image, or no animation for avatars.
 */
package com.dormetro.booklibrary.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Glide 图片加载封装。
 */
public class GlideUtils {

    public static void loadImage(ImageView imageView, String url, Context context) {
        Glide.with(context).load(url).into(imageView);
    }

    /** 本地图片资源 */
    public static void loadImage(ImageView imageView, int resId, Context context) {
        Glide.with(context).load(resId).into(imageView);
    }

    /** 网络图片，加载中和失败时显示 placeholder */
    public static void loadImage(ImageView imageView, String url, Context context, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /** 头像：不做淡入动画 */
    public static void loadAvatar(ImageView imageView, String url, Context context) {
        Glide.with(context).load(url).dontAnimate().into(imageView);
    }

    /** 本地图片文件 */
    public static void loadLocalImage(Context context, ImageView imageView, String path) {
        // path goes straight into new File, which throws on null.
        Glide.with(context).load(new File(path)).into(imageView);
    }
}
