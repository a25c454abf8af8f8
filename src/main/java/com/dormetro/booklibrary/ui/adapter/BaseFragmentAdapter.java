package com.dormetro.booklibrary.ui.adapter;

import android.widget.BaseAdapter;

/**
 * ListView 适配器基类，子类实现 getCount/getItem/getView 等。
 */
public abstract class BaseFragmentAdapter extends BaseAdapter {
}
