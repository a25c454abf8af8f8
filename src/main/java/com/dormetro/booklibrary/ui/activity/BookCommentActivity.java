/*
 * Shows a book's whole comment list by placing a CommentListFragment in the title layout's
 * container.
 */
package com.dormetro.booklibrary.ui.activity;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.ui.fragment.CommentListFragment;

/**
 * 全部评论：CommentListFragment 的完整分页列表（type 1）；extras "book_id"、"type"（评论类型）。
 * 详情页用请求码 0 打开，返回时重载它的评论页。
 */
public class BookCommentActivity extends TitleActivity {

    /**
     * Nothing is inflated here because the fragment fills container_layout instead.
     */
    @Override
    public void addContentView() {
    }

    @Override
    public void initData() throws Exception {
        setTitle("全部评论");
        // Missing extras fall back to 0 for both the book id and the comment type.
        int bookId = getIntent().getIntExtra("book_id", 0);
        int commentType = getIntent().getIntExtra("type", 0);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_layout, CommentListFragment.newInstance(commentType, 1, bookId, null))
                .commit();
    }
}
