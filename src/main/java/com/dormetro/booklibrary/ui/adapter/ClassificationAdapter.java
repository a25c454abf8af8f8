/*
 * Reuses StoreDetailsAdapter rows for the category page, passing zeros for type, sex and index,
 * which that constructor does not keep.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.content.Context;

import com.dormetro.booklibrary.model.response.BookDetailResponse;

import java.util.List;

/**
 * 分类页的书单，行与书城书单相同
 */
public class ClassificationAdapter extends StoreDetailsAdapter {

    public ClassificationAdapter(Context context, List<BookDetailResponse> list) {
        super(context, list, 0, 0, 0);
    }
}
