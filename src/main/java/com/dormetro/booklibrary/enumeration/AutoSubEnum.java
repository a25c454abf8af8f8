/*
 * Integer flags for the auto-subscribe preference; getValue() gives the number stored under the
 * preference key.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 自动订阅下一章，存在 "hua_xi_book_auto_sub" 里
 */
public enum AutoSubEnum {
    NOT_AUTO_SUB(0), // 不自动订阅（未设置时的默认值）
    AUTO_SUB(1); // 自动订阅

    private int value;

    AutoSubEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
