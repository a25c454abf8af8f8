/*
 * Task screen with daily and weekly tabs, each a FineTaskFragment, shown in a ViewPager driven by
 * a SlidingTabLayout. It hides the inherited title bar and uses its own back icon, which closes
 * the screen with RESULT_OK. findViewId must bind the views before initData wires the listener and
 * builds the tabs.
 */
package com.dormetro.booklibrary.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flyco.tablayout.SlidingTabLayout;
import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.ui.adapter.HomePageTabAdapter;
import com.dormetro.booklibrary.ui.fragment.FineTaskFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日、每周任务页
 */
public class FineTaskActivity extends TitleActivity{

    /**
     * Own back button, needed because the inherited title bar is hidden.
     */
    private ImageView backImageView;

    private ViewPager viewPager;

    private SlidingTabLayout tabLayout;

    /**
     * Tab labels, filled in the same order as the fragments so index 0 is daily and 1 is weekly.
     */
    private List<String> titles;

    private List<Fragment> fragments;

    @Override
    public void initData() throws Exception {
        mTitleLayout.setVisibility(View.GONE);
        listener();
        initFragment();
    }

    @Override
    public void addContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_fine_task, null);
        mContainerLayout.addView(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        backImageView = (ImageView) findViewById(R.id.backImageView);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    private void listener(){
        backImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == backImageView){
            // Reports RESULT_OK to the caller before closing.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initFragment() {
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        titles.add("每日");
        titles.add("每周");
        // Index 0 builds the daily page and 1 the weekly page, matching the titles above.
        fragments.add(FineTaskFragment.newInstance(0));
        fragments.add(FineTaskFragment.newInstance(1));
        viewPager.setAdapter(new HomePageTabAdapter(getSupportFragmentManager(), titles, fragments,1));
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        // Called after the adapter is set so the tab strip can read its pages and titles.
        tabLayout.setViewPager(viewPager);
    }

}
