/*
 * Hosts the four main pages in a ViewPager kept in step with a bottom RadioGroup, where child
 * index i of the group is page i. onCreate also reads the saved config to set the static activity
 * flag and the payment url, and registers with EventBus so other screens can switch the page;
 * onDestroy unregisters. Activity results arrive here and are passed on to every page.
 */
package com.dormetro.booklibrary.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.enumeration.MessageJumpEnum;
import com.dormetro.booklibrary.model.ActivitiesBean;
import com.dormetro.booklibrary.model.CateBean;
import com.dormetro.booklibrary.ui.dialog.ActivityPopDialog;
import com.dormetro.booklibrary.ui.fragment.BookshelfFragment;
import com.dormetro.booklibrary.ui.fragment.NewBookStoreFragment;
import com.dormetro.booklibrary.ui.fragment.NewPersonCenterFragment;
import com.dormetro.booklibrary.ui.fragment.SquareFragment;
import com.dormetro.booklibrary.util.FileHelper;
import com.dormetro.booklibrary.util.SharedPreferencesUtil;
import com.umeng.analytics.AnalyticsConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：四页（0 书架，1 书城，2 广场，3 我的），由底部栏切换。
 */
public class HomeActivity extends AppCompatActivity {
    //双十一等活动期间
    public static boolean doubleEleven;
    //华为渠道
    public static boolean CHANNEL_IS_HUAWEI;

    private ViewPager mHomeViewPager;
    private RadioGroup mTabGroup;
    /**
     * Built once in onCreate; the pager adapter and onActivityResult both read this list.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mHomeViewPager = (ViewPager) findViewById(R.id.home_viewpager);
        mTabGroup = (RadioGroup) findViewById(R.id.home_tab);
        fragments.add(new BookshelfFragment());
        fragments.add(new NewBookStoreFragment());
        fragments.add(new SquareFragment());
        fragments.add(new NewPersonCenterFragment());
        // A limit of 3 with four pages keeps every page attached, so none is rebuilt when
        // switching.
        mHomeViewPager.setOffscreenPageLimit(3);
        mHomeViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Swiping checks the matching button; the cast assumes every child of the group is a
        // RadioButton, in page order.
        mHomeViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mTabGroup.getChildAt(position)).setChecked(true);
            }
        });
        mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its child index, and false switches the page without
                // scrolling. The two listeners call each other, but re-checking the checked button
                // or re-selecting the current page fires nothing, so they stop after one round.
                mHomeViewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false);
            }
        });
        ((RadioButton) mTabGroup.getChildAt(0)).setChecked(true);
        // Registered here and unregistered in onDestroy, tying the subscription to the activity's
        // life.
        EventBus.getDefault().register(this);
        CHANNEL_IS_HUAWEI = "huawei".equals(AnalyticsConfig.getChannel(this));
        // 启动页保存的配置里有活动时：活动期间充值走活动的支付页，有图片时弹出
        CateBean config = FileHelper.readObjectFromJsonFile(this, "person_item", CateBean.class);
        ActivitiesBean activities = config == null ? null : config.getActivities();
        // Any activities block counts. With no file or no block, the flag is false and the stored
        // url is set to an empty string, clearing one saved on an earlier launch.
        doubleEleven = activities != null;
        SharedPreferencesUtil.getInstance().putString("activity_payment_url", doubleEleven ? activities.getPayment_url() : "");
        if (activities != null && !TextUtils.isEmpty(activities.getImage())) {
            new ActivityPopDialog(this, activities.getImage(), activities.getUrl());
        }
    }

    /**
     * 其他页面发 MessageJumpEnum 后关掉自己，首页切到对应的页
     */
    public void onEventMainThread(MessageJumpEnum jump) {
        // EventBus calls this on the main thread because of its method name; a value with no case
        // changes nothing.
        switch (jump) {
            case MESSAGE_JUMP_BOOKSHELF: mHomeViewPager.setCurrentItem(0, false); break;
            case MESSAGE_JUMP_STORE: mHomeViewPager.setCurrentItem(1, false); break;
            case MESSAGE_JUMP_SQUARE: mHomeViewPager.setCurrentItem(2, false); break;
            case MESSAGE_JUMP_PERSON_CENTER: mHomeViewPager.setCurrentItem(3, false); break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 各页用 ActivityUtil 打开的页面，结果转给各页
        for (Fragment fragment : fragments) {
            // Every page gets every result, whichever page started the request, so each page must
            // check requestCode itself.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Gives other code the pager so it can read or change the current page.
     */
    public ViewPager getmHomeViewPager() {
        return mHomeViewPager;
    }
}
