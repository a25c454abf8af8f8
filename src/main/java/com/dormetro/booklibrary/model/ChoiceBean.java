/*
 * Outer class only namespaces the nested category type, which is Serializable so
 * BookDetailResponse stays serializable.
 */
package com.dormetro.booklibrary.model;

import java.io.Serializable;

/**
 * 精选相关数据。调用方只用到其中的书籍分类 BookCategoryBean。
 */
public class ChoiceBean {

    /**
     * 书籍的一个分类（BookDetailResponse.book_category 的一项）
     */
    public static class BookCategoryBean implements Serializable {

        private String class_name; // 分类名

        public String getClass_name() {
            return class_name;
        }
    }
}
