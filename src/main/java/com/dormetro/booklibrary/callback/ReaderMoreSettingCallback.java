package com.dormetro.booklibrary.callback;

import android.graphics.Typeface;

/**
 * 阅读界面其他配置回调接口
 */

public interface ReaderMoreSettingCallback {
    //设置字体大小
    void sendTextSize(float fontSize);
    //设置背景颜色
    void sendReaderBgColor(int color);
    //设置翻页模式
    void sendPageMode(int pageMode);
    //使用动画模式
    void sendAnimMode(int pageAnim);
    //设置字体格式
    void sendFontFormat(int fontFormat);
    //设置进度格式
    void sendProgressFormat(int progressFormat);
    //选择字体样式
    void sendFontStyle(Typeface typeface);
    //取消设置
    void cancelSetting();
}
