package com.dormetro.booklibrary.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.ui.fragment.BookshelfFragment;
import com.dormetro.booklibrary.ui.fragment.NewPersonCenterFragment;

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
    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mHomeViewPager = (ViewPager) findViewById(R.id.home_viewpager);
        mTabGroup = (RadioGroup) findViewById(R.id.home_tab);
        fragments.add(new BookshelfFragment());
        fragments.add(new Fragment());
        fragments.add(new Fragment());
        fragments.add(new NewPersonCenterFragment());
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
        mHomeViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mTabGroup.getChildAt(position)).setChecked(true);
            }
        });
        mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mHomeViewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false);
            }
        });
        ((RadioButton) mTabGroup.getChildAt(0)).setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 各页用 ActivityUtil 打开的页面，结果转给各页
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public ViewPager getmHomeViewPager() {
        return mHomeViewPager;
    }
}
