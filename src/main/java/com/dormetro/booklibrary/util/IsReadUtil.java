/*
 * Wraps a caller's Context for marking messages as read through editorHasRead.
 */
package com.dormetro.booklibrary.util;

import android.content.Context;

/**
 * 已读管理
 */
public class IsReadUtil {
    private Context context;

    public IsReadUtil(Context mContext) {
        this.context = mContext;
    }

    /**
     * 编辑已读消息（尚未实现）
     *
     * @param message_id
     */
    public synchronized void editorHasRead(int message_id) {

    }

}
