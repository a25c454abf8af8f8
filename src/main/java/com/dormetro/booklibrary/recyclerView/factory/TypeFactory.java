/*
 * Maps a TypeModel item to the integer view type used by a list.
 */
package com.dormetro.booklibrary.recyclerView.factory;

import com.dormetro.booklibrary.recyclerView.model.TypeModel;

/**
 * 根据条目模型给出布局类型
 */
public interface TypeFactory {
    int type(TypeModel model);
}
