/*
 * Renders a view onto a white ARGB_8888 bitmap and writes it as a PNG into a cache directory. It
 * returns the absolute path, or an empty string on any failure. For a ScrollView, the first child
 * is drawn instead, so the whole scrollable content is captured. getDir picks the folder:
 * Constants.SDPath_cache when it exists or can be created, otherwise the app's own cache
 * directory. The file name is fixed, so each call overwrites the previous image.
 */
package com.dormetro.booklibrary.widget.readview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

import com.dormetro.booklibrary.util.Constants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把界面画成图片，供分享使用
 */
public class BitmapUtil {

    /**
     * 把 view 画成 PNG 存到缓存目录，返回图片路径；失败返回 ""
     * ScrollView 取其内容整张画出；未布局（GONE）的 view 先按屏宽量出大小
     */
    public static String loadBitmapFromView(Context context, View view) {
        if (context == null || view == null) {
            return "";
        }
        FileOutputStream out = null;
        try {
            View target = view;
            // A ScrollView's own size is only its visible window, while its single child holds the
            // full content height. A ScrollView with no child is drawn itself.
            if (view instanceof ScrollView && ((ScrollView) view).getChildCount() > 0) {
                target = ((ScrollView) view).getChildAt(0);
            }
            int w = target.getWidth();
            int h = target.getHeight();
            // A view that has not been laid out reports 0. It is then measured at exactly the
            // screen width with unbounded height, and laid out at that size, e.g. 1080 px wide and
            // as tall as its content.
            if (w <= 0 || h <= 0) {
                int width = context.getResources().getDisplayMetrics().widthPixels;
                target.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                target.layout(0, 0, target.getMeasuredWidth(), target.getMeasuredHeight());
                w = target.getMeasuredWidth();
                h = target.getMeasuredHeight();
            }
            // Still zero after measuring means there is nothing to draw, and createBitmap would
            // throw on a zero dimension.
            if (w <= 0 || h <= 0) {
                return "";
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            //白底，透明处分享出去不会变黑
            canvas.drawColor(Color.WHITE);
            target.draw(canvas);

            File file = new File(getDir(context), "share_view_image.png");
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            // The bitmap is recycled only after compress has finished reading its pixels.
            bitmap.recycle();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed on every path, including the success return, because finally
            // runs after the return value is computed.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //SD 卡缓存目录，建不了时用应用自己的缓存目录
    private static File getDir(Context context) {
        File dir = new File(Constants.SDPath_cache);
        // isDirectory is checked first so an existing folder is reused. mkdirs also creates
        // missing parent folders and returns false when it cannot.
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        return context.getCacheDir();
    }
}
