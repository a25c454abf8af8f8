package com.dormetro.booklibrary.model;

/**
 * 书城快讯的一条（交给 NewBookStoreAdapter.notifyItem）
 */
public class QuickNewsBean {
}
