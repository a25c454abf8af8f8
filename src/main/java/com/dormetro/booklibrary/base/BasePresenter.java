/*
 * Generic presenter contract, with T the view type it drives.
 */
package com.dormetro.booklibrary.base;

/**
 * presenter 基类：attachView 绑定界面，detachView 解绑（界面销毁时调用）
 */
public interface BasePresenter<T> {

    void attachView(T view);

    void detachView();
}
