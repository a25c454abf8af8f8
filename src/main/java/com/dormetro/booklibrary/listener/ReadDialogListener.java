package com.dormetro.booklibrary.listener;

/**
 * 阅读页支付弹窗（ReadPayPopWindow）的回调
 */
public interface ReadDialogListener {
    /**
     * 开通包月会员
     */
    void clickVip();

    /**
     * 余额足够时购买本章
     */
    void clickPayChapter();
}
