/*
 * Mutable event payload: a sender fills the book, chapter and shelf values through setters before
 * posting it.
 */
package com.dormetro.booklibrary.model;

/**
 * 加入/移出书架的事件（EventBus）
 */
public class AddBookModel {

    private int bookId; // 书籍ID
    private int chapterId; // 章节ID
    private boolean addShelf; // 是否在书架
    /**
     * Receivers read this through isClean() to tell a removal apart from an addition.
     */
    private boolean clean; // 是否移出书架

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setAddShelf(boolean addShelf) {
        this.addShelf = addShelf;
    }

    public boolean isClean() {
        return clean;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }
}
