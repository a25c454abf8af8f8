/*
 * Integer codes for the page-turn preference; getValue() gives the number stored and compared when
 * the setting is read back.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 阅读翻页方式，存在 "hua_xi_page_change_style" 里
 */
public enum PageStyleEnum {
    DEFAULT_STYLE(0), // 默认翻页（未设置时的默认值）
    FLIP_STYLE(1); // 仿真翻页

    private int value;

    PageStyleEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
