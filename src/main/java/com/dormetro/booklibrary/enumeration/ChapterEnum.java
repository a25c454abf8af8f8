/*
 * Single constant giving the charge code of a free chapter, read through getCode().
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 章节收费状态，和 chapter_is_vip 比较
 */
public enum ChapterEnum {
    DO_NOT_NEED_BUY(0); // 免费章节，不用购买

    private int code;

    ChapterEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
