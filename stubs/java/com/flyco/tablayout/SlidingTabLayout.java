// Stand-in for FlycoTabLayout (com.flyco.tablayout.SlidingTabLayout), written from its callers in this
// project: FileChooserActivity, FineTaskActivity, MyNewsActivity and BookDetailView.
package com.flyco.tablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A horizontal tab strip bound to a ViewPager. The titles come from the adapter's getPageTitle, a
 * tap on a tab selects its page, and the selected tab is drawn in the highlight color with an
 * indicator line under its title. Each tab can carry a message badge (showMsg / hideMsg).
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * The colors are fixed, because the constructor reads none of FlycoTabLayout's tl_ XML
     * attributes for the selected, unselected and indicator colors; the real view takes them from
     * those attributes.
     */
    private static final int SELECT_COLOR = 0xFFF2554B;
    private static final int UNSELECT_COLOR = 0xFF666666;
    private static final int MSG_COLOR = 0xFFF2554B;

    private LinearLayout mTabsContainer;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private int mCurrentTab;
    private float mCurrentPositionOffset;
    private Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Rebuilds the tabs when the bound adapter's data changes.
    private DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyTabsChanged();
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);
        setClipChildren(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setClipChildren(false);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(SELECT_COLOR);
    }

    /**
     * Binds the strip to the pager: one tab per page, titled by the adapter. The pager's current
     * page is selected.
     */
    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or its adapter can not be null");
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mAdapterObserver);
        }
        mViewPager = vp;
        mAdapter = vp.getAdapter();
        mAdapter.registerDataSetObserver(mAdapterObserver);
        mViewPager.addOnPageChangeListener(this);
        notifyTabsChanged();
    }

    /** Shows a badge on tab position: the number, "99+" above 99, or a plain dot for num <= 0. */
    public void showMsg(int position, int num) {
        TextView msg = getMsgView(position);
        if (msg == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msg.getLayoutParams();
        if (num <= 0) {
            msg.setText("");
            lp.width = dp(8);
            lp.height = dp(8);
        } else {
            msg.setText(num > 99 ? "99+" : String.valueOf(num));
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lp.height = dp(16);
        }
        msg.setLayoutParams(lp);
        msg.setVisibility(View.VISIBLE);
    }

    public void hideMsg(int position) {
        TextView msg = getMsgView(position);
        if (msg != null) {
            msg.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the badge of tab position: leftPadding dp to the right of the title's right edge and
     * bottomPadding dp up from the title's top.
     */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        TextView msg = getMsgView(position);
        if (msg == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msg.getLayoutParams();
        lp.leftMargin = dp(leftPadding);
        lp.topMargin = -dp(bottomPadding);
        msg.setLayoutParams(lp);
    }

    /** The badge view of tab position, or null when there is no such tab. */
    public TextView getMsgView(int position) {
        // An out-of-range position gives null here, and callers get a plain TextView;
        // FlycoTabLayout clamps a too-large position to the last tab and returns its own MsgView.
        if (position < 0 || position >= mTabsContainer.getChildCount()) {
            return null;
        }
        return (TextView) mTabsContainer.getChildAt(position).getTag();
    }

    private void notifyTabsChanged() {
        mTabsContainer.removeAllViews();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = mAdapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        mCurrentTab = mViewPager.getCurrentItem();
        mCurrentPositionOffset = 0;
        updateTabSelection(mCurrentTab);
    }

    private void addTab(final int position, CharSequence title) {
        RelativeLayout tab = new RelativeLayout(getContext());
        tab.setClipChildren(false);
        tab.setPadding(dp(10), 0, dp(10), 0);

        TextView titleView = new TextView(getContext());
        titleView.setId(View.generateViewId());
        titleView.setText(title);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(titleView, titleLp);

        MsgView msg = new MsgView(getContext());
        msg.setTextColor(Color.WHITE);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setPadding(dp(4), 0, dp(4), 0);
        msg.setMinWidth(dp(16));
        msg.setVisibility(View.GONE);
        RelativeLayout.LayoutParams msgLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, dp(16));
        msgLp.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        msgLp.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
        msgLp.leftMargin = dp(2);
        msgLp.topMargin = -dp(6);
        tab.addView(msg, msgLp);
        tab.setTag(msg);

        // A tap selects the tab's page.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager != null && mViewPager.getCurrentItem() != position) {
                    mViewPager.setCurrentItem(position);
                }
            }
        });
        // Every tab gets an equal share of the strip's width, while FlycoTabLayout by default
        // sizes tabs to their titles unless tl_tab_space_equal or tl_tab_width is set.
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }

    private TextView getTitleView(int position) {
        RelativeLayout tab = (RelativeLayout) mTabsContainer.getChildAt(position);
        return tab == null ? null : (TextView) tab.getChildAt(0);
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView title = getTitleView(i);
            boolean selected = i == position;
            mTabsContainer.getChildAt(i).setSelected(selected);
            title.setTextColor(selected ? SELECT_COLOR : UNSELECT_COLOR);
            title.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        invalidate();
    }

    // Keeps the selected tab in view, centred when the strip scrolls.
    private void scrollToCurrentTab() {
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        if (tab == null) {
            return;
        }
        int x = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
        smoothScrollTo(Math.max(0, x), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This only records the offset for onDraw, so the strip scrolls only when a page is
        // selected; FlycoTabLayout also scrolls it to the current tab on every scroll step.
        mCurrentTab = position;
        mCurrentPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentTab = position;
        mCurrentPositionOffset = 0;
        updateTabSelection(position);
        scrollToCurrentTab();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (count == 0 || mCurrentTab >= count) {
            return;
        }
        // The indicator sits under the selected title and slides towards the next one while the
        // pager scrolls.
        float left = indicatorLeft(mCurrentTab);
        float right = indicatorRight(mCurrentTab);
        if (mCurrentPositionOffset > 0 && mCurrentTab < count - 1) {
            left += (indicatorLeft(mCurrentTab + 1) - left) * mCurrentPositionOffset;
            right += (indicatorRight(mCurrentTab + 1) - right) * mCurrentPositionOffset;
        }
        int bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, bottom - dp(2), right, bottom, mIndicatorPaint);
    }

    private float indicatorLeft(int position) {
        View tab = mTabsContainer.getChildAt(position);
        return mTabsContainer.getLeft() + tab.getLeft() + getTitleView(position).getLeft();
    }

    private float indicatorRight(int position) {
        View tab = mTabsContainer.getChildAt(position);
        return mTabsContainer.getLeft() + tab.getLeft() + getTitleView(position).getRight();
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The badge: a rounded red label whose background color keeps its rounded shape. */
    private static class MsgView extends TextView {
        private GradientDrawable mBg = new GradientDrawable();

        MsgView(Context context) {
            super(context);
            mBg.setCornerRadius(100);
            mBg.setColor(MSG_COLOR);
            setBackground(mBg);
        }

        @Override
        public void setBackgroundColor(int color) {
            if (mBg == null) {
                super.setBackgroundColor(color);
                return;
            }
            mBg.setColor(color);
            setBackground(mBg);
        }
    }
}
