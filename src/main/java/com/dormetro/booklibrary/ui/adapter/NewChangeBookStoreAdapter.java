package com.dormetro.booklibrary.ui.adapter;

/**
 * 换一批书城的适配器：只作 ChangeDataUtils 另一个构造的参数类型，ChangeDataUtils 不把数据交给它。
 */
public class NewChangeBookStoreAdapter {
}
