/*
 * Mixed helpers used across the library: device and app identity, click throttling, number and
 * duration labels, colored or clickable text spans, refreshing the stored user, and handling an
 * update check. Most are independent static methods; the only shared state is lastClickTime for
 * isFastClick. getUserInfo and chechForUpdata reach the rest of the app through EventBus events
 * and a PreferenceHelper flag. Their network work runs on the io scheduler, and results are
 * handled on the main thread.
 */
package com.dormetro.booklibrary.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.constant.Constant;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.enumeration.HaveNewVersionEnum;
import com.dormetro.booklibrary.enumeration.UpDataUserInfoEnum;
import com.dormetro.booklibrary.enumeration.UpdaterPayEnum;
import com.dormetro.booklibrary.model.RemindBindPhone;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.model.store.AppUpDateModel;

import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 通用工具：设备信息、数字/时间显示、文字变色、用户信息刷新、检查更新
 */
public class Util {

    private static final String TAG = "Util";


    /**
     * The isFastClick window, in milliseconds.
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * The time of the last isFastClick call, shared by every caller, so a tap on one button counts
     * against a tap on another; it is read and written without synchronization.
     */
    private static long lastClickTime;

    /*----------------------------- 设备 / 应用信息 -----------------------------*/

    /**
     * 版本名，取不到时用 Constant.VERSION
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // Falls back to Constant.VERSION both when package info cannot be read and when
        // versionName is empty.
        return info != null && !TextUtils.isEmpty(info.versionName) ? info.versionName : Constant.VERSION;
    }

    private static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 when package info cannot be read, which makes any positive server version code look
        // newer in chechForUpdata.
        return info != null ? info.versionCode : 0;
    }

    /**
     * Null when AppUtil has no app context or the package manager cannot find this package.
     */
    private static PackageInfo getPackageInfo() {
        Context context = AppUtil.getAppContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 渠道号（manifest 的 UMENG_CHANNEL），没有时返回 ""
     */
    public static String getAppMetaData(Context context) {
        // GET_META_DATA fills the manifest meta-data bundle; the value goes through toString, so a
        // numeric channel also comes back as text.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * wlan0 的 MAC 地址，取不到时返回 02:00:00:00:00:00
     */
    public static String getMacAddr() {
        try {
            // Only the interface named wlan0 is considered, compared without regard to case; any
            // exception, including one from listing interfaces, leads to the fixed fallback.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    // An empty or unreadable address stops the search and returns the fallback
                    // instead of trying other interfaces.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits and a colon, and the trailing
                    // colon is removed after the loop, so six bytes give a form like
                    // "AA:BB:CC:DD:EE:FF".
                    sb.append(String.format("%02X:", b & 0xff));
                }
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 设备号：ANDROID_ID，取不到时用本机保存的 sn
     */
    public static String getid() {
        Context context = AppUtil.getAppContext();
        String id = null;
        if (context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // A null or empty ANDROID_ID, or a missing app context, falls back to
        // AppUtil.getHeaderSnValue.
        return TextUtils.isEmpty(id) ? AppUtil.getHeaderSnValue() : id;
    }

    /**
     * 是否联网
     */
    public static boolean getNetConnectState(Context context) {
        return NetworkUtil.isAvailable(context);
    }

    /**
     * 统计事件。统计 SDK 没有接入，只记日志
     */
    public static void eventMethod(Activity activity, String eventId, String label) {
        // activity is not used; only the event id and label are logged.
        Log.i(TAG, "event " + eventId + " : " + label);
    }

    /**
     * 1 秒内的重复点击
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Every call updates lastClickTime, even one that is rejected: with taps at 0, 800 and
        // 1600 ms, the second and third are both fast because each is measured from the tap just
        // before.
        boolean fast = now - lastClickTime < MIN_CLICK_DELAY_TIME;
        lastClickTime = now;
        return fast;
    }

    /**
     * 大陆手机号：1 开头，第二位 3-9，共 11 位
     */
    public static boolean isMobileNO(String mobile) {
        // The input is trimmed before matching, so surrounding spaces are accepted; null or empty
        // returns false before trim is reached.
        return !TextUtils.isEmpty(mobile) && Pattern.matches("^1[3-9]\\d{9}$", mobile.trim());
    }

    public static int dp2px(Context context, float dp) {
        // Same rounding as ScreenUtil.dpToPxInt, but using the given context's metrics.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /*----------------------------- 数字 / 时间显示 -----------------------------*/

    /**
     * 满一万显示 x.x万，如 12345 -> 1.2万
     */
    public static String getTenFloat(long num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        // 12345 / 10000f is 1.2345, printed as "1.2万"; 99999 rounds up to "10.0万".
        return String.format(Locale.CHINA, "%.1f万", num / 10000f);
    }

    /**
     * 字数、粉丝数等，规则同 getTenFloat
     */
    public static String getFloat(long num) {
        return getTenFloat(num);
    }

    /**
     * 保留一位小数，如 8.0
     */
    public static String getFloatOne(float num) {
        // Locale.CHINA keeps the decimal separator a period whatever the device locale.
        return String.format(Locale.CHINA, "%.1f", num);
    }

    /**
     * 秒 -> 分钟（取整）
     */
    public static long secondToMinute(long second) {
        // Integer division truncates, so 119 seconds is 1 minute.
        return second / 60;
    }

    /**
     * 秒 -> "N分钟"，满一小时 "x.x小时"
     */
    public static String secondToHour(long second) {
        if (second < 3600) {
            // Under an hour shows whole minutes, truncated; 5400 seconds is 5400 / 3600 = 1.5,
            // shown as "1.5小时".
            return second / 60 + "分钟";
        }
        return String.format(Locale.CHINA, "%.1f小时", second / 3600f);
    }

    /**
     * 周岁；生日在今天之后返回 0
     */
    public static int getAgeByBirthday(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // A future birthday returns 0 before any subtraction.
        if (birth.after(now)) {
            return 0;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // The year difference drops by one when today's day of the year comes before the
        // birthday's: born on day 200 with today on day 150, this year's birthday has not happened
        // yet.
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /*----------------------------- 文字 -----------------------------*/

    /**
     * null 显示为空串
     */
    public static void setTextViewContent(TextView textView, String content) {
        if (textView != null) {
            // null is shown as "" rather than passed through.
            textView.setText(content == null ? "" : content);
        }
    }

    /**
     * 帖子标题放进一行：去掉换行，前后加《》
     */
    public static String quoteTitle(String title, Context context) {
        if (title == null) {
            return "";
        }
        // Runs of CR and LF become one space before trimming, so "A\r\nB" gives 《A B》; context is
        // not used.
        return "《" + title.replaceAll("[\\r\\n]+", " ").trim() + "》";
    }

    /**
     * text 里所有 colorStr 改成 color（资源id）
     */
    public static SpannableStringBuilder setTextColor(String text, int color, String colorStr) {
        // Always returns a non-null builder; with empty text, empty colorStr or no app context it
        // carries no spans.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        Context context = AppUtil.getAppContext();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(colorStr) || context == null) {
            return builder;
        }
        // color is a resource id resolved through the app context, not an ARGB value.
        int colorValue = ContextCompat.getColor(context, color);
        int start = text.indexOf(colorStr);
        while (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(colorValue), start, start + colorStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of each match, so matches do not overlap: "aaa"
            // with "aa" colors only the first two characters.
            start = text.indexOf(colorStr, start + colorStr.length());
        }
        return builder;
    }

    /**
     * message 里的 colorStr 标红；找不到返回 null
     */
    public static SpannableStringBuilder getSpannableTextColor(String message, String colorStr) {
        // Returns null rather than an uncolored builder, so callers get nothing to display when
        // colorStr is absent.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(colorStr) || !message.contains(colorStr)) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        int start = message.indexOf(colorStr);
        // Only the first occurrence is colored, and with a fixed ARGB value instead of a resource.
        builder.setSpan(new ForegroundColorSpan(0xFFFF6766), start, start + colorStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 消息里的"来自 xx 的作品《书名》"：title 变色并可点，type 1 打开帖子（id 为帖子id），type 2 打开书籍详情（id 为书籍id）。
     * title 从 indicatorTwo 之后开始找，找不到时从头找；都找不到不改 tv
     */
    public static void getSpannableTextColor(final Activity context, final TextView tv, String msg, String indicatorOne,
                                             String indicatorTwo, final String title, final int id, final int color,
                                             final int type) {
        if (tv == null || TextUtils.isEmpty(msg) || TextUtils.isEmpty(title)) {
            return;
        }
        // Searching from indicatorTwo finds the title after that marker even when the same text
        // appears earlier; indicatorOne is not used.
        int from = TextUtils.isEmpty(indicatorTwo) ? -1 : msg.indexOf(indicatorTwo);
        // A missing indicator gives -1, which is clamped to 0 so the search starts at the
        // beginning.
        int start = msg.indexOf(title, Math.max(from, 0));
        if (start < 0) {
            start = msg.indexOf(title);
        }
        if (start < 0) {
            return;
        }
        SpannableStringBuilder styledText = new SpannableStringBuilder(msg);
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // color is a resource id resolved through the Activity; the underline is removed
                // so the link looks like plain colored text.
                ds.setColor(ContextCompat.getColor(context, color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                // Any other type value keeps the color but does nothing on click.
                if (type == 1) {
                    ActivityUtil.toSquareDetailsActivity(context, id, 1);
                } else if (type == 2) {
                    ActivityUtil.toBookDetailActivity(context, id);
                }
            }
        }, start, start + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(styledText);
        // Without LinkMovementMethod the ClickableSpan would be drawn but would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * "名字：回复内容" 里名字部分变色（content 之前的部分）
     */
    public static void setTextStrColor(TextView tv, String text, String content) {
        if (tv == null || TextUtils.isEmpty(text)) {
            return;
        }
        // lastIndexOf finds the last occurrence of content, so a name that contains the same text
        // does not cut the span short. An end of 0 (nothing before content) or -1 (content
        // missing) leaves tv unchanged.
        int end = TextUtils.isEmpty(content) ? -1 : text.lastIndexOf(content);
        if (end <= 0) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The span runs from 0 to the start of content: "Li：hi" with content "hi" colors "Li：".
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(tv.getContext(), R.color.store_item_left_book_type)),
                0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(builder);
    }

    /*----------------------------- 用户信息 -----------------------------*/

    /**
     * 重新拉取当前用户并保存，然后发 UP_DATA_USER_INFO。
     * type 0 普通刷新（打赏、签到、充值后）；1 阅读页里开通会员后，再发 UPDATE_PAY_RESULT；
     * 2 微信登录后，没绑手机时再发 REMIND_BIND_PHONE
     */
    public static void getUserInfo(final int type) {
        // Uses the no-argument AppUtil.isLogin and returns before any request when it reports no
        // login.
        if (!AppUtil.isLogin()) {
            return;
        }
        BookApi.getInstance().service.getUserBean("json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<UserBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Base<UserBean> userBeanBase) {
                        // Success also needs non-null data; a success with null data is dropped
                        // with no event.
                        if (userBeanBase.getCode() == ApiCodeEnum.SUCCESS.getValue() && userBeanBase.getData() != null) {
                            UserBean user = userBeanBase.getData();
                            // commit is called before UP_DATA_USER_INFO is posted, so listeners
                            // run after it has finished.
                            user.commit();
                            EventBus.getDefault().post(UpDataUserInfoEnum.UP_DATA_USER_INFO);
                            if (type == 1) {
                                EventBus.getDefault().post(UpdaterPayEnum.UPDATE_PAY_RESULT);
                            } else if (type == 2 && TextUtils.isEmpty(user.getUser_mobile())) {
                                // The bind-phone reminder needs type 2 and an empty mobile number;
                                // any type other than 1 or 2 posts only the base event.
                                EventBus.getDefault().post(RemindBindPhone.REMIND_BIND_PHONE);
                            }
                        } else if (userBeanBase.getCode() == ApiCodeEnum.NOLOGIN.getValue()) {
                            // A NOLOGIN reply clears the token and posts nothing; other failure
                            // codes are ignored without a message.
                            AppUtil.clearToken();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Transport errors are only logged; the user sees no toast.
                        Log.e(TAG, "getUserInfo: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /*----------------------------- 检查更新 -----------------------------*/

    /**
     * 比较服务端版本号和本机版本号。有新版本：记下标记、发 HAVE_NEW_VERSION、弹更新框（去下载地址）；
     * 没有新版本：清掉标记，isShowToast 时提示已是最新
     */
    public static void chechForUpdata(String tag, AppUpDateModel model, final Activity activity, boolean isShowToast) {
        Log.d(TAG, tag + " local=" + getVersionCode() + " server=" + (model == null ? "null" : model.getVersion_code()));
        // A null model is handled like an up-to-date one, and an equal version code also counts as
        // no update, so the stored flag is cleared.
        if (model == null || model.getVersion_code() <= getVersionCode()) {
            PreferenceHelper.putBoolean(AppUtil.HAVE_NEW_VERSION, false);
            if (isShowToast) {
                ToastUtil.showToast("已是最新版本");
            }
            return;
        }
        // The flag is stored before the event is posted, so listeners can read it from
        // PreferenceHelper right away.
        PreferenceHelper.putBoolean(AppUtil.HAVE_NEW_VERSION, true);
        EventBus.getDefault().post(HaveNewVersionEnum.HAVE_NEW_VERSION);
        // The flag and the event are set even when the Activity is gone; only the dialog is
        // skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Copied into a final local for the click listener; an empty url makes the update button
        // only close the dialog.
        final String url = model.getUrl();
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + (model.getVersion_name() == null ? "" : model.getVersion_name()))
                .setMessage(TextUtils.isEmpty(model.getContent()) ? "有新版本可以更新" : model.getContent())
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        try {
                            // ACTION_VIEW hands the download link to any app that can open it;
                            // when none exists the catch shows a toast instead of crashing.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showToast("没有可以打开下载地址的应用");
                        }
                    }
                })
                .create()
                .show();
    }
}
