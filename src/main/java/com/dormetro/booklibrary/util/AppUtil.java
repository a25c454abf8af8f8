/*
 * Holds the application context and answers app-wide questions from saved preferences: the login
 * token, the reading preference, the festival and update flags, and a generated device id. Login
 * state is only whether the saved token is non-empty. loginOut and clearToken end a session by
 * blanking the token, and isLogin(Context) also acts as a gate that opens the login page. init
 * must run before getAppContext returns anything other than null.
 */
package com.dormetro.booklibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.dormetro.booklibrary.config.HuaXiSDK;
import com.dormetro.booklibrary.listener.ListenerManager;
import com.dormetro.booklibrary.model.UserBean;

import java.util.UUID;

/**
 * 应用级工具：上下文、登录状态、设备信息。
 */
public class AppUtil {
    private static Context appContext;
    /** 检查更新发现新版本时写入 */
    public static final String HAVE_NEW_VERSION = "have_new_version";

    /** 由宿主的 Application 在启动时调用 */
    public static void init(Context context) {
        // Storing the application context keeps later callers from holding on to an activity.
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getToken() {
        return SharedPreferencesUtil.getInstance().getString("hua_xi_token");
    }

    public static void clearToken() {
        // Writes an empty string instead of removing the key; isLogin uses TextUtils.isEmpty,
        // which treats empty and null alike.
        SharedPreferencesUtil.getInstance().putString("hua_xi_token", "");
    }

    /** 退出登录：清除 token 与缓存的用户，并通知登录监听（state=2） */
    public static void loginOut() {
        clearToken();
        UserBean.clear();
        // The listener is optional; when none is registered, only the stored state changes.
        if (ListenerManager.getInstance().getLoginSuccess() != null) {
            ListenerManager.getInstance().getLoginSuccess().loginState(2);
        }
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /** 未登录时打开登录页 */
    public static boolean isLogin(Context context) {
        if (isLogin()) {
            return true;
        }
        HuaXiSDK.getInstance().toLoginPage(context);
        return false;
    }

    /** 阅读偏好：1 男，2 女，0 未选 */
    public static int getSex(Context context) {
        return PreferenceHelper.getInt("sex", 0);
    }

    /** 节日皮肤：启动时 server_check 配置的 is_festival */
    public static boolean isFestival(Context context) {
        return PreferenceHelper.getInt("is_festival", 0) == 1;
    }

    /** 检查更新时记下的“有新版本” */
    public static boolean haveNewVersion(Context context) {
        return PreferenceHelper.getBoolean(HAVE_NEW_VERSION, false);
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getUserAgent() {
        // Puts the OS release and the device model after a fixed prefix. For example, release 9 on
        // model X gives the prefix, then "/9 (X)".
        return "HuaXiReader/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }

    /** 设备标识：首次使用时生成并保存 */
    public static String getHeaderSnValue() {
        String sn = PreferenceHelper.getString("sn", "");
        // The id is created once and read back on every later call, so it stays the same until the
        // saved preferences are cleared.
        if (sn.isEmpty()) {
            sn = UUID.randomUUID().toString();
            PreferenceHelper.putString("sn", sn);
        }
        return sn;
    }
}
