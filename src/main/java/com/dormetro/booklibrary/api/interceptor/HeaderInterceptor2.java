/*
 * Adds the same header set as HeaderInterceptor to each outgoing request, minus the channel header
 * and with a different token source, then returns the chain's response untouched. Values are read
 * at send time from app utilities, Build and the default Locale. The token prefers
 * AppUtil.getToken() and falls back to the preference value saved under token2.
 */
package com.dormetro.booklibrary.api.interceptor;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dormetro.booklibrary.config.HuaXiSDK;
import com.dormetro.booklibrary.constant.Constant;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.NetworkUtil;
import com.dormetro.booklibrary.util.PreferenceHelper;
import com.dormetro.booklibrary.util.ScreenUtil;
import com.dormetro.booklibrary.util.SignUtil;
import com.dormetro.booklibrary.util.Util;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor2 implements Interceptor {
    private static String UserToken = "";

    public HeaderInterceptor2() {
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request original = chain.request();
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
        Request request = builder
                .addHeader("system", "Android")
                .addHeader("system-version", Build.VERSION.RELEASE)
                .addHeader("device", Build.MODEL)
                .addHeader("location", Locale.getDefault().getCountry())
                .addHeader("language", Locale.getDefault().getLanguage())
                .addHeader("nstat", NetworkUtil.getNetWorkTypeName(AppUtil.getAppContext()))
                .addHeader("pixel", ScreenUtil.getScreenHeight() + " " + ScreenUtil.getScreenWidth())
                .addHeader("g-gender",AppUtil.getSex(AppUtil.getAppContext())+ "")
                .addHeader("token", TextUtils.isEmpty(AppUtil.getToken()) ? PreferenceHelper.getString("token2","") : AppUtil.getToken())
                .build();
        // 这里只做header的添加，response和原来相同
        return chain.proceed(request);
    }

}
