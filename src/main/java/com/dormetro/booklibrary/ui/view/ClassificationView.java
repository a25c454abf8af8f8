/*
 * Declares what the category screen must accept from its loader: the filter conditions, a reply
 * holding a list of books and errors, plus hooks to show and hide progress and a context accessor.
 */
package com.dormetro.booklibrary.ui.view;

import android.content.Context;

import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.model.BookCate;
import com.dormetro.booklibrary.model.response.BookDetailResponse;

import java.util.List;

/**
 * 分类页回调（ClassificationPresenter -> ClassificationActivity）
 */
public interface ClassificationView {

    /**
     * 分类条件
     */
    void getCateList(BookCate cateList);

    /**
     * 书籍列表
     */
    void setData(Base<List<BookDetailResponse>> result);

    void onError(Throwable t);

    void showNetWorkProgress();

    void disMissProgress();

    Context getMyContext();
}
