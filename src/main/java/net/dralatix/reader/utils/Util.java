/*
 * Host utilities extending the library's Util, adding isNetAvailable, which delegates to
 * AppUtil.isNetAvailable.
 */
package net.dralatix.reader.utils;

import android.content.Context;

import com.dormetro.booklibrary.util.AppUtil;

/**
 * 宿主工具，网络判断与库一致。
 */
public class Util extends com.dormetro.booklibrary.util.Util {

    public static boolean isNetAvailable(Context context) {
        return AppUtil.isNetAvailable(context);
    }
}
