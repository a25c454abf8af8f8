package com.dormetro.booklibrary.model;

/**
 * 书城栏目（CateBean.new_tabbar 的一项）
 */
public class NewTabBar {
}
