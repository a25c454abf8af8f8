/*
 * Pages a fixed list of fragments, with labels from a parallel title list. The page count follows
 * the fragment list alone, so titles only label pages and never add or remove one.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 标签页适配器：第 i 页是 fragments[i]，标题是 titles[i]（SlidingTabLayout 从这里取标题）。
 */
public class HomePageTabAdapter extends FragmentStatePagerAdapter {
    private List<String> titles;
    private List<Fragment> fragments;

    /**
     * State adapter: a new adapter with new fragments replaces the old pages (BookDetailView sets
     * a new one to reload its comment tabs). type is not used; every caller passes 1.
     */
    public HomePageTabAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments, int type) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title list, or one shorter than the fragment list, gives an empty label: with
        // 3 fragments and 2 titles, the third page shows no text.
        return titles != null && position < titles.size() ? titles.get(position) : "";
    }
}
