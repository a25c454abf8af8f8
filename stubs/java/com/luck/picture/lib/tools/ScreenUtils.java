// Stand-in for PictureSelector's ScreenUtils (com.luck.picture.lib.tools.ScreenUtils), written from its
// caller in this project (ui/view/BookDetailView).
package com.luck.picture.lib.tools;

import android.content.Context;

public class ScreenUtils {

    /** Width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
