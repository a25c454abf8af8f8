/*
 * Screen size and dp/px conversion based on display metrics. The metrics come from the app
 * context, or from system resources when no app context is set.
 */
package com.dormetro.booklibrary.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp/px 换算（用 app context 的 DisplayMetrics）
 */
public class ScreenUtil {

    private static DisplayMetrics getDisplayMetrics() {
        Context context = AppUtil.getAppContext();
        return context != null ? context.getResources().getDisplayMetrics()
                : android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int dpToPxInt(float dp) {
        // Adding 0.5 before the cast rounds to the nearest value for positive inputs: 10 dp at
        // density 2.75 is 27.5 + 0.5, which gives 28.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDpInt(float px) {
        return (int) (px / getDisplayMetrics().density + 0.5f);
    }
}
