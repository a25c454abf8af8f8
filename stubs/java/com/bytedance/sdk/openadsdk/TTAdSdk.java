// Stand-in for the ByteDance (Pangle) ad SDK: the ad service is not rebuilt here.
// It never has an ad: every splash request answers onError, so the app goes on without one.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    /** Error code the stand-in answers with: no ad to fill the slot. */
    public static final int NO_AD = 20001;

    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return manager;
    }

    public static class TTAdManager {
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative() {
                @Override
                public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Every splash request fails here with NO_AD, posted to the main
                            // thread, whereas the Pangle SDK requests a real ad and may call
                            // onSplashAdLoad or onTimeout.
                            listener.onError(NO_AD, "no ad for " + adSlot.getCodeId());
                        }
                    });
                }
            };
        }
    }
}
