/*
 * Callbacks for page actions: shelving a book, two payment routes by order id, and free reading.
 */
package com.dormetro.booklibrary.callback;

public interface WebViewCallback {
    void addBookToShelf(int bookId);
    void getAliPay(String orderId);
    void getWeChatPay(String orderId);
    void freeRead(int bookId, int priceRead);
}
