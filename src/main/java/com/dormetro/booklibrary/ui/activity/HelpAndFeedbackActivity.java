/*
 * Static help and feedback screen that sets its title and inflates a fixed layout into the
 * TitleActivity container.
 */
package com.dormetro.booklibrary.ui.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.dormetro.booklibrary.R;

public class HelpAndFeedbackActivity extends TitleActivity {

    @Override
    public void initData() throws Exception {
        setTitle("帮助与反馈");
    }

    @Override
    public void addContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_help_and_feedback, null);
        mContainerLayout.addView(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }
}
