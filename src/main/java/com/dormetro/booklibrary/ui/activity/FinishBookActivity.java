/*
 * Hosts FinishFragment as the whole page under a fixed title.
 */
package com.dormetro.booklibrary.ui.activity;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.ui.fragment.FinishFragment;

/**
 * 完结（书城入口）：整页是 FinishFragment
 */
public class FinishBookActivity extends TitleActivity {

    /**
     * This is empty because the fragment goes into container_layout instead of an inflated layout.
     */
    @Override
    public void addContentView() {
    }

    @Override
    public void initData() throws Exception {
        setTitle("完结");
        getSupportFragmentManager().beginTransaction().replace(R.id.container_layout, new FinishFragment()).commit();
    }
}
