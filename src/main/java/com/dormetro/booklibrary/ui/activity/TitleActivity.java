/*
 * Base for screens with a title bar. setContentView inflates the shared bar layout, binds the bar
 * views, wires their taps to onClick and then calls addContentView so the subclass drops its own
 * layout into mContainerLayout. After super.onCreate returns, the container's top padding is
 * cleared if the bar has been hidden. onClick handles only the back tap and leaves the other bar
 * views to subclasses.
 */
package com.dormetro.booklibrary.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.base.BaseActivity;

/**
 * 带标题栏的界面基类：左侧返回、居中标题、右侧图标或文字。
 * 顺序：addContentView()（填入 mContainerLayout）、findViewId()、initData()、configViews()。
 */
public abstract class TitleActivity extends BaseActivity implements View.OnClickListener {
    protected View mTitleLayout;
    protected View mLeftLayout;
    protected ImageView mBackImageView;
    //左侧文字，默认隐藏（"取消"）
    protected TextView mLeftText;
    protected TextView mTitleTextView;
    protected ViewGroup mRightLayout;
    //右侧图标，默认隐藏，id 为 rightIcon
    protected ImageView mRightIcon;
    //右侧文字，默认隐藏（"清空"）
    protected TextView mRightText;
    /**
     * Fills the screen under the title bar. Its top padding is the bar's height (47dp), so a
     * screen that sets the same padding again keeps its content just below the bar.
     */
    protected ViewGroup mContainerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that hid the bar in its hooks uses the whole height.
        if (mTitleLayout != null && mTitleLayout.getVisibility() == View.GONE) {
            mContainerLayout.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public int getLayoutResId() throws Exception {
        // Every titled screen uses this outer layout; the screen's own layout comes from
        // addContentView instead.
        return R.layout.title_activity_layout;
    }

    /**
     * The title bar is bound here, then the screen's own layout goes into mContainerLayout, so
     * findViewId() of every subclass already finds both.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mTitleLayout = findViewById(R.id.title_layout);
        mLeftLayout = findViewById(R.id.left_layout);
        mBackImageView = findViewById(R.id.back_image);
        mLeftText = findViewById(R.id.left_text);
        mTitleTextView = findViewById(R.id.title_text);
        mRightLayout = findViewById(R.id.right_layout);
        mRightIcon = findViewById(R.id.rightIcon);
        mRightText = findViewById(R.id.right_text);
        mContainerLayout = findViewById(R.id.container_layout);
        // The back image has no listener of its own: a tap on it reaches mLeftLayout.
        mLeftLayout.setOnClickListener(this);
        // These views are wired here too, but the base onClick ignores them; a subclass that shows
        // one compares v against these fields.
        mLeftText.setOnClickListener(this);
        mTitleTextView.setOnClickListener(this);
        mRightIcon.setOnClickListener(this);
        mRightText.setOnClickListener(this);
        addContentView();
    }

    /**
     * 把界面布局加入 mContainerLayout
     */
    public abstract void addContentView();

    /**
     * Empty defaults, so a screen that binds its views elsewhere, such as in initData, need not
     * override them.
     */
    @Override
    public void findViewId() throws Exception {
    }

    @Override
    public void configViews() throws Exception {
    }

    /**
     * An overload, not an override of Activity.setTitle(CharSequence): it writes the bar's text
     * view rather than the window title.
     */
    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * Overrides the Activity version so resource titles also land in the bar text view.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * The left layout goes back; subclasses call super first and handle their own views.
     */
    @Override
    public void onClick(View v) {
        if (v == mLeftLayout) {
            onBackPressed();
        }
    }
}
