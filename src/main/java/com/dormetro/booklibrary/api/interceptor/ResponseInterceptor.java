/*
 * Lets each request complete first, then logs its URL and token-free headers, and when the URL
 * matches a login endpoint stores the response's token header under hua_xi_token, where
 * HeaderInterceptor picks it up for later requests. The response is passed back unchanged.
 */
package com.dormetro.booklibrary.api.interceptor;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dormetro.booklibrary.enumeration.LoginModeEnum;
import com.dormetro.booklibrary.util.SharedPreferencesUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ResponseInterceptor implements Interceptor {
    private static final String TAG = "ResponseInterceptor";

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // Proceeding first means logging and token capture happen only after the call returns; an
        // IOException from proceed skips both.
        Response response = chain.proceed(request);
        String url = request.url().toString();
        // the user token is left out of the logged headers
        String head = request.headers().newBuilder().removeAll("token").build().toString();
        Log.i("请求url","--==>>"+url+"; head :"+head.replace("\n",";"));
        boolean isLogin = false;
        // Matching is by substring, so any URL that contains one of the four login values
        // anywhere, query string included, counts as a login.
        if (url.contains(LoginModeEnum.CHANNEL_LOGIN.getValue()) || url.contains(LoginModeEnum.WECHAT_LOGIN.getValue()) ||
                url.contains(LoginModeEnum.QQ_LOGIN.getValue()) || url.contains(LoginModeEnum.WEIBO_LOGIN.getValue())) {
                isLogin = true;
        }
        if (!SharedPreferencesUtil.getInstance().getString("hua_xi_token").isEmpty() && !SharedPreferencesUtil.getInstance().getString("hua_xi_token").equals("")) {
            SharedPreferencesUtil.getInstance().putString("hua_xi_token", SharedPreferencesUtil.getInstance().getString("hua_xi_token"));
        }
        // The stored token is replaced only when the response carries one; a failed login keeps the session.
        if (isLogin) {
            String token = response.header("token");
            if (token != null) {
                SharedPreferencesUtil.getInstance().putString("hua_xi_token", token);
            }
        }
        return response;
    }
}
