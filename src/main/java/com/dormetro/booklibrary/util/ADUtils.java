/*
 * Keeps one shared instance that always points at the activity passed to getInstance most
 * recently. loadVideoAD shows only a notice, and skips even that when there is no activity or the
 * activity is finishing.
 */
package com.dormetro.booklibrary.util;

import android.app.Activity;

/**
 * 激励视频广告。广告 SDK 在这里没有接入，加载总是"没有广告"，只提示用户
 */
public class ADUtils {

    private static ADUtils instance;

    private Activity activity;

    private ADUtils(Activity activity) {
        this.activity = activity;
    }

    public static synchronized ADUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new ADUtils(activity);
        } else {
            // The activity is replaced on every call, so loadVideoAD checks whichever screen asked
            // last.
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * 加载激励视频：没有可播放的广告，提示后结束
     */
    public void loadVideoAD() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ToastUtil.showToast("暂时没有可观看的视频，请稍后再试");
    }
}
