/*
 * Callbacks left to the implementer: open login, pick sex, show a book share dialog with an image
 * path and square id, and pay from a WeChatBean.
 */
package com.dormetro.booklibrary.listener;

import android.content.Context;

import com.dormetro.booklibrary.model.WeChatBean;
import com.dormetro.booklibrary.model.response.BookDetailResponse;

public interface ChannelListener {
    void toLoginPage(Context context);

    void toSelectiveSex(boolean needUpdate);

    void showShareDialog(Context context, BookDetailResponse response, String imagePath, boolean isTips, int squareId);

    void toWXPay(WeChatBean wechatData, String ProductCode);
}
