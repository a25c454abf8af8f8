/*
 * Shows toasts from any thread using the app context. show is the common path. It drops null or
 * empty messages, and drops calls made before an app context exists. Off the main thread it
 * reposts itself to the main looper. In single mode it cancels the previous toast before showing
 * the new one.
 */
package com.dormetro.booklibrary.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 工具，可在任意线程调用（切到主线程显示）
 */
public class ToastUtil {

    /**
     * Read and written only on the main thread, because the single branch runs only after the
     * looper check.
     */
    private static Toast singleToast;

    /**
     * Created on the first call from a background thread and reused afterwards.
     */
    private static Handler handler;

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT, false);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG, false);
    }

    /**
     * 只保留一个 Toast，连续调用时替换上一条，不排队
     */
    public static void showSingleToast(String msg) {
        show(msg, Toast.LENGTH_SHORT, true);
    }

    private static void show(final String msg, final int duration, final boolean single) {
        final Context context = AppUtil.getAppContext();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The repost runs on the main thread, so it passes the looper check and
                    // reaches the display branch.
                    show(msg, duration, single);
                }
            });
            return;
        }
        if (single) {
            if (singleToast != null) {
                singleToast.cancel();
            }
            singleToast = Toast.makeText(context, msg, duration);
            singleToast.show();
        } else {
            Toast.makeText(context, msg, duration).show();
        }
    }
}
