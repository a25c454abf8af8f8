/*
 * Adds a set of client, device, locale and session headers to every outgoing OkHttp request and
 * passes the rebuilt copy down the chain, returning the response unchanged. Each value is read
 * fresh on every call from the app utilities, the SDK singleton, Build and the default Locale, so
 * headers reflect state at send time. The session token is read from the shared-preferences key
 * hua_xi_token, which ResponseInterceptor fills from login responses.
 */
package com.dormetro.booklibrary.api.interceptor;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dormetro.booklibrary.config.HuaXiSDK;
import com.dormetro.booklibrary.constant.Constant;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.NetworkUtil;
import com.dormetro.booklibrary.util.ScreenUtil;
import com.dormetro.booklibrary.util.SharedPreferencesUtil;
import com.dormetro.booklibrary.util.SignUtil;
import com.dormetro.booklibrary.util.Util;
import com.umeng.analytics.AnalyticsConfig;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    private static String UserToken = "";

    public HeaderInterceptor() {
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // 获取渠道号
        String channel = AnalyticsConfig.getChannel(AppUtil.getAppContext());
        Request original = chain.request();
        // addHeader appends rather than replaces, so a name the original request already carries
        // is sent twice; OkHttp also rejects a null value, so each getter here must return
        // non-null or the call fails before any network I/O.
        Request.Builder builder = original.newBuilder()
                .addHeader("User-Agent", AppUtil.getUserAgent())
                .addHeader("client-id", HuaXiSDK.getInstance().getClientId())
                .addHeader("timestamp", String.valueOf(SignUtil.getCurrentTime()))
                .addHeader("version", Constant.VERSION)
                .addHeader("sign", SignUtil.createSign(Util.getVersionName()))
                .addHeader("sn", AppUtil.getHeaderSnValue())
                .addHeader("os", Build.VERSION.RELEASE)
                .addHeader("mac", Util.getMacAddr())
                .addHeader("imei", Util.getid());
        // A null or empty channel is turned into an empty string so addHeader never receives null.
        Request request = builder
                .addHeader("channel", TextUtils.isEmpty(channel) ? "" : channel)
                .addHeader("system", "Android")
                .addHeader("system-version", Build.VERSION.RELEASE)
                .addHeader("device", Build.MODEL)
                .addHeader("location", Locale.getDefault().getCountry())
                .addHeader("language", Locale.getDefault().getLanguage())
                .addHeader("nstat", NetworkUtil.getNetWorkTypeName(AppUtil.getAppContext()))
                .addHeader("pixel", ScreenUtil.getScreenHeight() + " " + ScreenUtil.getScreenWidth())
                .addHeader("g-gender",AppUtil.getSex(AppUtil.getAppContext())+ "")
                .addHeader("token", SharedPreferencesUtil.getInstance().getString("hua_xi_token"))
                .build();
        // 这里只做header的添加，response和原来相同
        return chain.proceed(request);
    }

}
