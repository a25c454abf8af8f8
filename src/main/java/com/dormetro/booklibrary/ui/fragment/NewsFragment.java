/*
 * One page of the messages screen, holding either system notices or four message categories, each
 * a NewsInFragment inside a ViewPager. lazyLoad builds the pages the first time the page is shown,
 * and configViews rebuilds them when the view comes back. Unread counts arrive as Base events and
 * are cached in lastBase, so tabs built later still get their badges. Returning to a page that was
 * already shown reloads its current inner list.
 */
package com.dormetro.booklibrary.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.base.BaseFragment;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.activity.MyNewsActivity;
import com.dormetro.booklibrary.ui.adapter.HomePageTabAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息的一页（MyNewsActivity 的标签）。
 * 0 系统通知：一个列表（NewsInFragment 类型 0）；
 * 1 消息：书籍评论、广场评论、书籍点赞、广场点赞四个小标签（NewsInFragment 类型 1-4），小标签上显示各自的未读数。
 */
public class NewsFragment extends BaseFragment {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private int type;
    private List<String> titles;
    private List<Fragment> fragments;
    //已经显示过一次
    private boolean shown = false;
    //最近一次收到的未读数，小标签建好后补上
    private Base lastBase;

    public static NewsFragment newInstance(int type) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.news_fragment_layout;
    }

    @Override
    public void findViewId() {
        // 和 onDestroyView 里的 unregister 成对
        EventBus.getDefault().register(this);
        tabLayout = mParentView.findViewById(R.id.newsTabLayout);
        viewPager = mParentView.findViewById(R.id.newsViewPager);
    }

    @Override
    public void configViews() {
        // Missing arguments fall back to system notices.
        type = getArguments() == null ? 0 : getArguments().getInt("type", 0);
        // 视图重建（已显示过）时 lazyLoad 不会再来，直接重建列表
        if (fragments != null) {
            initFragment();
        }
    }

    /**
     * 第一次显示时才建列表：没看到的一页不去取消息，取评论、点赞列表会把那一类记为已读
     */
    @Override
    protected void lazyLoad() {
        initFragment();
        // 列表回来之前，系统通知的角标先用缓存的未读数
        if (type == 0 && UserBean.getInstance().getUnread_msg_num() != 0
                && getActivity() instanceof MyNewsActivity) {
            ((MyNewsActivity) getActivity()).showMeg(0, UserBean.getInstance().getUnread_msg_num());
        }
    }

    private void initFragment() {
        titles = new ArrayList<>();
        // New lists each time, so a rebuild never duplicates pages.
        fragments = new ArrayList<>();
        if (type == 0) {
            titles.add("系统通知");
            fragments.add(NewsInFragment.newInstance(0));
            // A single page needs no tab strip.
            tabLayout.setVisibility(View.GONE);
        } else {
            // type: 1书籍评论 2广场评论回复 3书籍点赞 4广场点赞
            titles.add("书籍评论");
            titles.add("广场评论");
            titles.add("书籍点赞");
            titles.add("广场点赞");
            // Page index i-1 holds category i, so tab 0 is type 1, and badge positions 0 to 3
            // follow the title order.
            for (int i = 1; i <= 4; i++) {
                fragments.add(NewsInFragment.newInstance(i));
            }
            tabLayout.setVisibility(View.VISIBLE);
        }
        viewPager.setAdapter(new HomePageTabAdapter(getChildFragmentManager(), titles, fragments, 1));
        if (type != 0) {
            // Tabs must be bound to the pager before badges can be placed, so the cached counts
            // are applied afterwards.
            tabLayout.setViewPager(viewPager);
            showSubMsg(lastBase);
        }
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            // 切回这一页时当前列表重新加载：里面的列表收不到外层的翻页
            if (shown && !invokeInResumeOrPause) {
                refreshCurrent();
            }
            shown = true;
        }
    }

    private void refreshCurrent() {
        // Nothing is refreshed before the pages exist or when the pager index is out of range.
        if (fragments == null || viewPager == null || viewPager.getCurrentItem() >= fragments.size()) {
            return;
        }
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        // A null view means the inner page has not been created yet, so it will load on its own.
        if (fragment instanceof NewsInFragment && fragment.getView() != null) {
            ((NewsInFragment) fragment).onRefresh();
        }
    }

    /**
     * 未读数（列表请求和全部已读都会发），消息页的小标签：0书籍评论 1广场评论 2书籍点赞 3广场点赞
     */
    public void onEventMainThread(Base bean) {
        // System notices ignore these counts; their badge is set in lazyLoad.
        if (bean != null && type != 0) {
            lastBase = bean;
            showSubMsg(bean);
        }
    }

    private void showSubMsg(Base bean) {
        // Counts that arrive before initFragment are only cached, and initFragment applies them
        // later.
        if (bean == null || fragments == null || tabLayout == null) {
            return;
        }
        showOrHideMsg(0, bean.getUnread_novel_comment_num());
        showOrHideMsg(1, bean.getUnread_square_comment_num());
        showOrHideMsg(2, bean.getUnread_novel_support_num());
        showOrHideMsg(3, bean.getUnread_square_support_num());
    }

    private void showOrHideMsg(int pos, int num) {
        // Zero or a negative count hides the badge.
        if (num > 0) {
            tabLayout.showMsg(pos, num);
        } else {
            tabLayout.hideMsg(pos);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so the next view is treated as a first display again.
        shown = false;
        EventBus.getDefault().unregister(this);
    }
}
