/*
 * Declares what a book detail screen must accept from its loader: the detail reply, the comment
 * list, the chapter list and errors. It also has hooks to show and hide progress, and a context
 * accessor.
 */
package com.dormetro.booklibrary.ui.view;

import android.content.Context;

import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.model.BookCommentBean;
import com.dormetro.booklibrary.model.response.BookChapterResponse;
import com.dormetro.booklibrary.model.response.BookDetailResponse;

import java.util.List;

/**
 * 书籍详情页回调（BookDetailPresenter -> BookDetailView）
 */
public interface CallBackDetailData {

    /**
     * 详情
     */
    void setData(Base<BookDetailResponse> result);

    /**
     * 评论列表
     */
    void setCommentList(List<BookCommentBean> list);

    /**
     * 目录
     */
    void setBookMulu(List<BookChapterResponse> list);

    void onError(Throwable t);

    void showNetWorkProgress();

    void disMissProgress();

    Context getMyContext();
}
