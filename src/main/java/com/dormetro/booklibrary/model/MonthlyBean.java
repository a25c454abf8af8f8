/*
 * Two lists of full book details for the monthly section; both are null when the response omits
 * them.
 */
package com.dormetro.booklibrary.model;

import com.dormetro.booklibrary.model.response.BookDetailResponse;

import java.util.List;

/**
 * 包月书库
 */
public class MonthlyBean {

    private List<BookDetailResponse> recommand; // 轮播推荐
    private List<BookDetailResponse> data; // 包月书籍

    public List<BookDetailResponse> getRecommand() {
        return recommand;
    }

    public List<BookDetailResponse> getData() {
        return data;
    }
}
