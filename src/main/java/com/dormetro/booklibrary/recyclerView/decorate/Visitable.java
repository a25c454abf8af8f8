/*
 * A list item reports its view type by asking the TypeFactory it is given.
 */
package com.dormetro.booklibrary.recyclerView.decorate;

import com.dormetro.booklibrary.recyclerView.factory.TypeFactory;

/**
 * 列表条目模型：由 TypeFactory 决定自己的布局类型
 */
public interface Visitable {
    int type(TypeFactory typeFactory);
}
