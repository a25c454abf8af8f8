/*
 * Callback that hands a chosen text size, as an int, to its listener.
 */
package com.dormetro.booklibrary.callback;

/**
 * 字体设置 回调接口
 */

public interface TextSizeCallback {

    void sendTextSize(int textSize);

}
