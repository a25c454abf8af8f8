// Stand-in for the Umeng analytics SDK (com.umeng.analytics.AnalyticsConfig), written from its caller in
// this project (api/interceptor/HeaderInterceptor).
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AnalyticsConfig {
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * The channel named by the manifest's UMENG_CHANNEL meta-data, or null when the context is null
     * or the manifest has none.
     */
    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A number-only channel is read back from the manifest as an Integer.
            Object value = info.metaData == null ? null : info.metaData.get(CHANNEL_KEY);
            return value == null ? null : String.valueOf(value).trim();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("AnalyticsConfig", "no application info for " + context.getPackageName(), e);
            return null;
        }
    }
}
