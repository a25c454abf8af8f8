/*
 * Category lists for the two audiences, both made of the same Male element type.
 */
package com.dormetro.booklibrary.model;

import java.util.List;

/**
 * 书籍分类（男频 / 女频）
 */
public class BookCate {

    /**
     * No initializer, so this stays null when the data omits it; check before iterating.
     */
    private List<Male> male; // 男频分类
    private List<Male> female; // 女频分类

    public List<Male> getMale() {
        return male;
    }

    public List<Male> getFemale() {
        return female;
    }

    /**
     * 一个分类（男频女频共用）。select 只在本地记录是否选中。
     */
    public static class Male {

        private int id; // 分类ID
        private String name; // 分类名
        /**
         * Starts false unless the data supplies it; setSelect() is the only way this class changes
         * it.
         */
        private boolean select; // 是否选中

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
