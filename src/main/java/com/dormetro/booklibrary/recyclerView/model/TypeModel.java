/*
 * Reports its view type by passing itself to the TypeFactory, whose TypeModel overload picks the
 * value.
 */
package com.dormetro.booklibrary.recyclerView.model;

import com.dormetro.booklibrary.recyclerView.decorate.Visitable;
import com.dormetro.booklibrary.recyclerView.factory.TypeFactory;

public class TypeModel implements Visitable {

    @Override
    public int type(TypeFactory typeFactory) {
         return typeFactory.type(this);
    }

}
