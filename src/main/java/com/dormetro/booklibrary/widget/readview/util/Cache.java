/*
 * Holds one block of a local book: size is the cumulative character count at which the block ends,
 * and data weakly references the block's characters so the garbage collector can reclaim them.
 */
package com.dormetro.booklibrary.widget.readview.util;

import java.lang.ref.WeakReference;

/**
 * 本地书的一块缓存：size 为这一块结束处在全书中的位置（累计字数），data 弱引用这一块的字符，
 * 被回收后由 BookUtil.block() 从缓存文件重新读入。
 */
public class Cache {
    private long size;
    private WeakReference<char[]> data;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public WeakReference<char[]> getData() {
        return data;
    }

    public void setData(WeakReference<char[]> data) {
        this.data = data;
    }
}
