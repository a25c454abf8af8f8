/*
 * Runs the launch screen. It fetches two server configs into preferences and checks for stored
 * privacy consent: without it, it only builds the privacy dialog; with it, it shows either an
 * ad-SDK splash ad or a cached splash image. It then leaves for onboarding or the main screen.
 * Most exits go through the handler's IS_SKIP message, which clears pending messages, refuses to
 * navigate while either privacy dialog is showing, and otherwise calls isGotoSex(0). Triggers
 * include the skip label, the countdown, ad callbacks, load failures and a return to this screen
 * after an ad click.
 */
package net.dralatix.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dormetro.booklibrary.model.DoubleImg;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.FileHelper;
import com.dormetro.booklibrary.util.GlideUtils;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.R;
import net.dralatix.reader.bean.ServerCheckBean;
import net.dralatix.reader.bean.ServerMode;
import net.dralatix.reader.callback.CallBack;
import net.dralatix.reader.dialog.PrivacyProtocolDialogThree;
import net.dralatix.reader.dialog.PrivacyProtocolDialogTwo;
import net.dralatix.reader.http.OKhttpRequest;
import net.dralatix.reader.utils.MLog;
import net.dralatix.reader.utils.PreferenceHelper;
import net.dralatix.reader.utils.Util;

public class SplashActivity extends AppCompatActivity {

    private ImageView splash;
    private TextView skip_ad;
    private RelativeLayout adLayout;
    /**
     * Seconds shown on the skip label; only message 1 decrements it.
     */
    private int countdown = 3;
    /**
     * Set in onAdClicked so that onResume, on return from the ad's page, sends IS_SKIP instead of
     * leaving the user on the splash.
     */
    private boolean isClickAd = false; //是否点击了广告
    private boolean isClickVideo = false;
    /**
     * Cleared in onPause and set at the end of every onResume; onResume calls next() only when it
     * is already true.
     */
    public boolean canJump = false;
    private boolean needJump = true;
    private boolean clickJump = false;
    /**
     * What value 0 means to the handler: navigate away. Message 1 is the countdown tick.
     */
    private final int IS_SKIP = 0;
    private PrivacyProtocolDialogTwo privacyProtocolDialogTwo;
    private PrivacyProtocolDialogThree privacyProtocolDialogThree;
    private TTAdNative mTTAdNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // When this is not the task root and was started by the launcher's MAIN intent while the
        // app context already exists, it finishes before inflating any layout. Reopening from the
        // launcher then returns to the running task and does not stack a second splash.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                if (AppUtil.getAppContext() != null) { // second open app
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.activity_splash);
        splash = (ImageView) findViewById(R.id.splash);
        skip_ad = (TextView) findViewById(R.id.skip_ad);
        adLayout = (RelativeLayout) findViewById(R.id.adLayout);
        skip_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(IS_SKIP);
            }
        });
        // Both requests are fired before the consent check and do not gate the splash. getAd reads
        // ad_type and splash_img from preferences, not from these responses.
        getADParams();
        showPrivacyDialog(0);

    }

    private void getADParams() {
        // Copies seven server_mode fields into int preferences; note that chapter_video is stored
        // under the key ad_time. Null data leaves earlier values in place, and a failed request is
        // ignored.
        new OKhttpRequest().get(ServerMode.class, "server_mode", "server_mode", null, new CallBack() {
            @Override
            public void success(String actionName, Object object) {
                ServerMode serverMode = (ServerMode) object;
                if (serverMode.getData() != null) {
                    PreferenceHelper.putInt("mode", serverMode.getData().getMode());
                    PreferenceHelper.putInt("splash", serverMode.getData().getSplash());
                    PreferenceHelper.putInt("ad_time", serverMode.getData().getChapter_video());
                    PreferenceHelper.putInt("video_count", serverMode.getData().getVideo_count());
                    PreferenceHelper.putInt("chapter_after", serverMode.getData().getChapter_after());
                    PreferenceHelper.putInt("video_content", serverMode.getData().getVideo_content());
                    PreferenceHelper.putInt("chapter_bottom", serverMode.getData().getChapter_bottom());
                }
            }

            @Override
            public void fail(String actionName, Object object) {

            }
        });
        // Stores the ad type and the splash image and link that getAd reads. It also writes the
        // whole data object and a pair of user-center background images to JSON files for other
        // screens. Null data or failure changes nothing.
        new OKhttpRequest().get(ServerCheckBean.class, "server_check", "server_check", null, new CallBack() {
            @Override
            public void success(String actionName, Object object) {
                ServerCheckBean serverCheckBean = (ServerCheckBean) object;
                if (serverCheckBean.getData() != null) {
                    PreferenceHelper.putInt("ad_type", serverCheckBean.getData().getAd_type());
                    PreferenceHelper.putString("splash_img", serverCheckBean.getData().getSplashscreen());
                    PreferenceHelper.putString("splash_img_url", serverCheckBean.getData().getSplashscreen_url());
                    PreferenceHelper.putInt("is_festival", serverCheckBean.getData().getIs_festival());
                    // 个人中心的图标和背景、首页活动弹窗，都从保存的配置读
                    FileHelper.writeObjectToJsonFile(SplashActivity.this, "person_item", serverCheckBean.getData());
                    FileHelper.writeObjectToJsonFile(SplashActivity.this, "person_center_bg", new DoubleImg(serverCheckBean.getData().getUcenter_bg(), serverCheckBean.getData().getUcenter_big_bg()));
                }
            }

            @Override
            public void fail(String actionName, Object object) {

            }
        });
    }

    /**
     * Zero-delay IS_SKIP, so navigation happens on a later loop pass and still waits if a privacy
     * dialog is showing.
     */
    public void toHomePage() {
        handler.sendEmptyMessageDelayed(IS_SKIP, 0);
    }

    /**
     * When consent is missing, the dialog receives type unchanged and getAd is not called from
     * here.
     */
    public void showPrivacyDialog(int type) {
        if (!PreferenceHelper.getBoolean("agreePrivacyProtocol", false)) {
            privacyProtocolDialogTwo = new PrivacyProtocolDialogTwo(this, type);
        } else {
            getAd();
        }
    }

    public void showPrivacyDialogThree() {
        privacyProtocolDialogThree = new PrivacyProtocolDialogThree(this);
    }

    /**
     * @param type 是否是广告
     */
    public void isGotoSex(int type) {
        // Type 1 always opens MainActivity with extra advertisement=1. Any other type opens
        // SexActivity while the sextime preference is true (default true) and MainActivity
        // otherwise. This method does not change sextime. finish() drops the splash from the back
        // stack.
        Intent intent;
        boolean isFirstSex = PreferenceHelper.getBoolean("sextime", true);
        if (type == 1) {
            intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.putExtra("advertisement", 1);
        } else {
            if (isFirstSex) {
                intent = new Intent(SplashActivity.this, net.dralatix.reader.activity.SexActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            }
        }
        startActivity(intent);
        finish();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case IS_SKIP:
                    // Clearing all pending messages first stops the countdown and any queued
                    // IS_SKIP from navigating a second time. If a dialog is showing, nothing stays
                    // queued, so navigation waits for a new IS_SKIP.
                    handler.removeCallbacksAndMessages(null);
                    if ((privacyProtocolDialogTwo != null && privacyProtocolDialogTwo.isShowing()) || (privacyProtocolDialogThree != null && privacyProtocolDialogThree.isShowing()))
                        return;
                    handler.removeCallbacksAndMessages(null);
                    isGotoSex(0);
                    break;
                case 1:
                    // countdown starts at 3. Ticks one second apart show 跳过2 and 跳过1, and the third
                    // tick sends IS_SKIP: about 3 s in all.
                    if (countdown > 1) {
                        countdown--;
                        skip_ad.setText("跳过" + countdown);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        // At the last tick, a showing privacy dialog ends the countdown without
                        // navigating or rescheduling.
                        if ((privacyProtocolDialogTwo != null && privacyProtocolDialogTwo.isShowing()) || (privacyProtocolDialogThree != null && privacyProtocolDialogThree.isShowing()))
                            return;
                        handler.sendEmptyMessageDelayed(IS_SKIP, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here and set again at the end of onResume.
        canJump = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A clicked ad takes the user away; coming back here navigates on at once.
        if (isClickAd || isClickVideo) {
            handler.sendEmptyMessage(IS_SKIP);
        }
        if (canJump) {
            next();
        }
        canJump = true;
    }

    /**
     * 倒计时设定
     */
    private void sendHandler() {
        // With the label hidden, one IS_SKIP fires after 3000 ms. With it visible, 1-second ticks
        // of message 1 run the countdown. getAd shows the label before calling, so it uses the
        // tick path.
        if (skip_ad.getVisibility() == View.GONE) {
            handler.sendEmptyMessageDelayed(IS_SKIP, 3 * 1000);
        } else {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key events are consumed, so those keys cannot close the splash.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When canJump is false, it only sets it true, so the next call can send IS_SKIP if needJump
     * holds.
     */
    private void next() {
        if (canJump) {
            if (needJump) {
                handler.sendEmptyMessage(IS_SKIP);
            }
        } else {
            canJump = true;
        }
    }

    public void getAd() {
        // ad_type 1 and 2 load the same splash ad. Any other value, including the default 0, uses
        // the cached splash_img image.
        int adType = PreferenceHelper.getInt("ad_type", 0);
        Log.d("ttAd", "ad_type=" + adType);
        switch (adType) {
            case 1:
                getTTAdSplash();
                break;
            case 2:
                getTTAdSplash();
                break;
            default:
                String splashUrl = PreferenceHelper.getString("splash_img", "");
                if (!TextUtils.isEmpty(splashUrl) && Util.isNetAvailable(SplashActivity.this)) {
                    splash.setVisibility(View.VISIBLE);
                    skip_ad.setVisibility(View.VISIBLE);
                    GlideUtils.loadImage(splash, splashUrl, SplashActivity.this);
                    sendHandler();
                    splash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap opens MainActivity only when splash_img_url is non-empty and
                            // the network is up. Otherwise it is ignored and the countdown goes
                            // on.
                            String splashPageUrl = PreferenceHelper.getString("splash_img_url", "");
                            if (splashPageUrl!=null && !splashPageUrl.isEmpty()){
                                if (!Util.isNetAvailable(SplashActivity.this)) return;
                            }else {
                                return;
                            }
                            handler.removeCallbacksAndMessages(null);
                            isGotoSex(1);
                        }
                    });
                } else {
                    // No cached image URL or no network: move on after 1000 ms, with nothing
                    // shown.
                    handler.sendEmptyMessageDelayed(IS_SKIP, 1000);
                }
                break;
        }
    }

    public void getTTAdSplash() {
        MLog.d("ttAd", "getTTAdSplash");
        // getRealMetrics includes the system bars, so the requested image size matches the full
        // physical screen that the fullscreen flag exposes.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Asks for one vertical ad for this code ID with deep links allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("887402034")
                .setImageAcceptedSize(metrics.widthPixels, metrics.heightPixels)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        MLog.d("ttAd", "build");
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load error and timeout both navigate at once, so a failed ad never blocks the
                // user.
                handler.sendEmptyMessage(IS_SKIP);
                MLog.d("ttAd", "onError");
            }

            @Override
            public void onTimeout() {
                MLog.d("ttAd", "onTimeout");
                handler.sendEmptyMessage(IS_SKIP);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // The ad's own view fills adLayout. No countdown is started on this path, so
                // leaving depends on the ad callbacks below or on onResume after a click.
                adLayout.addView(ttSplashAd.getSplashView());
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        MLog.d("ttAd", "onAdClicked");
                        isClickAd = true;
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        MLog.d("ttAd", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        MLog.d("ttAd", "onAdSkip");
                        // Marks a user skip so that onAdTimeOver, if it also fires, sends no
                        // second IS_SKIP.
                        clickJump = true;
                        handler.sendEmptyMessage(IS_SKIP);
                    }

                    @Override
                    public void onAdTimeOver() {
                        MLog.d("ttAd", "onAdTimeOver");
                        // After a click, the timer ending does not navigate; onResume does that
                        // when the user returns.
                        if (!clickJump && !isClickAd) {
                            handler.sendEmptyMessage(IS_SKIP);
                        }
                    }
                });
            }
        });
    }
}
