package com.dormetro.booklibrary.model;

/**
 * 顶部菜单的一项（CateBean.Top_menu 的 store / chosen 列表）
 */
public class StoreBean {
}
