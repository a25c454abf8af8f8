/*
 * A process-wide singleton that forwards the library's login, preference, share and payment
 * requests to a listener the host app registers. Every forwarding method calls that listener
 * directly, so setChannelListener must run before any of them. getClientId needs no listener and
 * returns the app's package name.
 */
package com.dormetro.booklibrary.config;

import android.content.Context;

import com.dormetro.booklibrary.listener.ChannelListener;
import com.dormetro.booklibrary.model.WeChatBean;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.util.AppUtil;

/**
 * 库的入口：把登录、选择偏好、分享、微信支付交给宿主注册的 ChannelListener。
 */
public class HuaXiSDK {
    private static HuaXiSDK instance;
    private ChannelListener channelListener;

    public static synchronized HuaXiSDK getInstance() {
        if (instance == null) {
            instance = new HuaXiSDK();
        }
        return instance;
    }

    public void setChannelListener(ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    public String getClientId() {
        return AppUtil.getAppContext().getPackageName();
    }

    public void toLoginPage(Context context) {
        channelListener.toLoginPage(context);
    }

    public void toSelectiveSex(boolean needUpdate) {
        channelListener.toSelectiveSex(needUpdate);
    }

    public void showShareDialog(Context context, BookDetailResponse bean, String imagePath, boolean isTips, int squareId) {
        channelListener.showShareDialog(context, bean, imagePath, isTips, squareId);
    }

    /**
     * Overload for shares without an image: it passes null as imagePath to the five-argument
     * listener method.
     */
    public void showShareDialog(Context context, BookDetailResponse bean, boolean isTips, int squareId) {
        channelListener.showShareDialog(context, bean, null, isTips, squareId);
    }

    public void toWXPay(WeChatBean weChatBean, String productCode) {
        channelListener.toWXPay(weChatBean, productCode);
    }
}
