/*
 * Two integer constants, each compared against a different book field, so ADD_SHELF and MY_BOOK
 * are not opposite states.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 书架状态：book_add_shelf 和 ADD_SHELF 比较，is_recommend_book 和 MY_BOOK 比较
 */
public enum BookEnum {
    ADD_SHELF(1), // 已加入书架
    MY_BOOK(0); // 自己加的书（不是推荐书）

    private int value;

    BookEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
