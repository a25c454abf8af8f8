/*
 * Single read-only field holding one line of quick-news text.
 */
package com.dormetro.booklibrary.model;

/**
 * 书城快讯的一条（交给 NewBookStoreAdapter.notifyItem）
 */
public class QuickNewsBean {

    private String title; // 快讯内容

    public String getTitle() {
        return title;
    }
}
