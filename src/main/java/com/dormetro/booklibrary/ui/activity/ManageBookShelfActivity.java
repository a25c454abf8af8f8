/*
 * Hosts a BookshelfFragment built with true inside the title activity's container and forwards
 * taps on the delete text to its deleteSelected method. configViews creates and adds the fragment
 * and only then attaches the click listener, so a tap can fire only once bookshelfFragment exists.
 */
package com.dormetro.booklibrary.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.ui.fragment.BookshelfFragment;

/**
 * Shelf management screen titled with the label for all books: the shelf in delete mode in the
 * container, and the delete text removes the selected books.
 */
public class ManageBookShelfActivity extends TitleActivity {

    private FrameLayout frameLayout;

    private BookshelfFragment bookshelfFragment;

    private LinearLayout bottomLayout;

    private TextView delText;

    @Override
    public void initData() throws Exception {
        setTitle("全部");
    }

    @Override
    public void addContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_manage_book_shelf, null);
        mContainerLayout.addView(contentView,FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
        bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
        delText = (TextView)findViewById(R.id.delText);
    }

    @Override
    public void configViews() throws Exception {
        super.configViews();
        bookshelfFragment = BookshelfFragment.newInstance(true);
        // commit is asynchronous, so the fragment attaches on a later main-thread pass, not within
        // this call.
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, bookshelfFragment).commit();
        delText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == delText) {
            // Selection state and deletion live in the fragment; this screen only triggers them.
            bookshelfFragment.deleteSelected();
        }
    }

}
