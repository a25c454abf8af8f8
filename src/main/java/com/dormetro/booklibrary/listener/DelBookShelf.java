/*
 * Callback to delete one bookshelf book by its id and list position.
 */
package com.dormetro.booklibrary.listener;

public interface DelBookShelf {
    void del_book(int bookId, int pos, int chapterCount, int bookType, long createtime);
}
