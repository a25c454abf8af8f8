/*
 * Shows a paged book list filtered by a category and three screening conditions, next to a
 * category tree to pick from. A ClassificationPresenter attached to this view loads the category
 * tree into getCateList and book pages into setData, and reports failures to onError. Header taps
 * open one shared ScreeningConditionsPop, and the pick comes back through selectScreen. Category
 * picks arrive through itemClick. Each filter change resets page to 1 and calls getBookData, which
 * sends all current filters. page and last_page together stop load-more from requesting the same
 * page twice.
 */
package com.dormetro.booklibrary.ui.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.model.BookCate;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.adapter.ClassificationAdapter;
import com.dormetro.booklibrary.ui.adapter.second.MyExpandableAdapter;
import com.dormetro.booklibrary.ui.dialog.ScreeningConditionsPop;
import com.dormetro.booklibrary.ui.presenter.ClassificationPresenter;
import com.dormetro.booklibrary.ui.view.ClassificationView;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.ScreenUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ClassificationActivity extends TitleActivity implements ClassificationView,
        ScreeningConditionsPop.OnScreenResult, MyExpandableAdapter.OnExpandListItemClick, URecyclerView.LoadingListener {
    private URecyclerView recyclerView;
    /**
     * Shared with ClassificationAdapter, which is told to redraw after each change, so it is
     * cleared and appended in place rather than replaced.
     */
    private List<BookDetailResponse> list = new ArrayList<>();
    private ClassificationPresenter classificationPresenter;
    private ClassificationAdapter dataAdapter;
    private BookCate bookCate = new BookCate();
    /**
     * sex comes from the launching intent and picks which category group starts expanded. type
     * records which of the three headers opened the popup, so selectScreen knows which filter the
     * pick belongs to.
     */
    private int sex = 0, type = 0;
    public MyExpandableAdapter adapter;
    private ExpandableListView expand_listView;
    private LinearLayout linear_screen1, linear_screen2, linear_screen3;
    /**
     * Whether each header's popup is open; at most one is set, because the popup instance is
     * shared.
     */
    private boolean isshowPop1, isshowPop2, isshowPop3;
    private TextView tv_condition1, tv_condition2, tv_condition3;
    private ScreeningConditionsPop screeningConditionsPop;
    /**
     * page is the next page to request and last_page the page last requested; load-more asks only
     * while page is greater than last_page.
     */
    private int page = 1, last_page = 0;
    private int category_id = 0;//类别id
    /**
     * Each of these filter values is an index into the matching label array below; 0, the starting
     * value, selects the first label.
     */
    private int size_range = 0;
    private int novel_status = 0;
    private int other = 0;

    /**
     * Labels for the three screening headers, indexed by the condition picked in the popup.
     */
    private String[] words = {"全部字数", "30万以下", "30-100万", "100万以上"};
    private String[] writingProgress = {"全部状态", "连载", "完结"};
    private String[] other_condition = {"全部价格", "免费", "收费"};

    @Override
    public void initData() throws Exception {
        setTitle("分类");
        // A missing extra gives 0, which expands group 1 in getCateList.
        sex = getIntent().getIntExtra("sex", 0);
        screeningConditionsPop = new ScreeningConditionsPop(this, this);
        classificationPresenter = new ClassificationPresenter();
        // The presenter calls back into this activity until detachView runs in onDestroy.
        classificationPresenter.attachView(this);
        dataAdapter = new ClassificationAdapter(this, list);
        recyclerView.setAdapter(dataAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLoadingListener(this);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        // These two views live in classification_layout, which addContentView adds to
        // mContainerLayout, so they are looked up there.
        recyclerView = mContainerLayout.findViewById(R.id.recycle_book_list);
        expand_listView = mContainerLayout.findViewById(R.id.expand_listView);
        linear_screen1 = findViewById(R.id.linear_screen1);
        linear_screen2 = findViewById(R.id.linear_screen2);
        linear_screen3 = findViewById(R.id.linear_screen3);
        tv_condition1 = findViewById(R.id.tv_condition1);
        tv_condition2 = findViewById(R.id.tv_condition2);
        tv_condition3 = findViewById(R.id.tv_condition3);

    }

    @Override
    public void addContentView() {
        View view = getLayoutInflater().inflate(R.layout.classification_layout, null);
        mContainerLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainerLayout.setPadding(0, ScreenUtil.dpToPxInt(47), 0, 0);
    }

    @Override
    public void configViews() throws Exception {
        super.configViews();
        addSearchView();
        initListener();
        // Both requests start with default filters: category 0, every condition 0, page 1.
        classificationPresenter.getBookCateList();
        getBookData();
    }

    private void addSearchView() {
        // The right side of the title bar is emptied so the search entry is its only view; tapping
        // it opens the search screen.
        mRightLayout.removeAllViews();
        View view = LayoutInflater.from(this).inflate(R.layout.book_reader_book_store_search_layout, null);
        mRightLayout.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.toSearchActivity(ClassificationActivity.this);
            }
        });
    }

    private void initListener() {
        linear_screen1.setOnClickListener(this);
        linear_screen2.setOnClickListener(this);
        linear_screen3.setOnClickListener(this);
        expand_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Group 2 clears the category filter and reloads from page 1; returning false lets
                // the list still expand or collapse the group as usual.
                if (groupPosition == 2) {
                    category_id = 0;
                    page = 1;
                    getBookData();
                    return false;
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.linear_screen1) {
            // The three branches differ only in which flag, filter and type they use. Tapping an
            // open header closes the popup, and tapping a closed one marks it as the only open one
            // and opens the popup at that header's current value.
            type = ScreeningConditionsPop.SCREEN_TYPE1;
            if (isshowPop1) {
                isshowPop1 = false;
                screeningConditionsPop.dismiss();
            } else {
                isshowPop1 = true;
                isshowPop2 = false;
                isshowPop3 = false;
                showPopupWindown(v, size_range);
            }
        } else if (id == R.id.linear_screen2) {
            type = ScreeningConditionsPop.SCREEN_TYPE2;
            if (isshowPop2) {
                isshowPop2 = false;
                screeningConditionsPop.dismiss();
            } else {
                isshowPop1 = false;
                isshowPop2 = true;
                isshowPop3 = false;
                showPopupWindown(v, novel_status);
            }
        } else if (id == R.id.linear_screen3) {
            type = ScreeningConditionsPop.SCREEN_TYPE3;
            if (isshowPop3) {
                isshowPop3 = false;
                screeningConditionsPop.dismiss();
            } else {
                isshowPop1 = false;
                isshowPop2 = false;
                isshowPop3 = true;
                showPopupWindown(v, other);
            }
        }
    }


    public void showPopupWindown(View v, int condition) {
        // The popup receives type and the current value before it is shown below the tapped
        // header.
        screeningConditionsPop.setData(type, condition);
        screeningConditionsPop.showAsDropDown(v);
    }

    @Override
    public void onError(Throwable t) {
        // The failed page may be asked for again by load-more.
        last_page = page - 1;
        ToastUtil.showToast("加载失败");
    }

    @Override
    public void setData(Base<List<BookDetailResponse>> result) {
        // Page 1 means a new query, so it replaces the list, even with nothing found; later pages
        // append. A null or empty result leaves page unchanged. page then stays equal to
        // last_page, so onLoadMore stops requesting.
        if (page == 1) {
            list.clear();
        }
        if (null != result && null != result.getData() && result.getData().size() > 0) {
            list.addAll(result.getData());
            // Example: page 1 returns items, so page becomes 2 while last_page is still 1, and the
            // next onLoadMore requests page 2.
            page++;
        }
        dataAdapter.notifyDataSetChanged();
    }

    @Override
    public void getCateList(BookCate cateList) {
        bookCate = cateList;
        adapter = new MyExpandableAdapter(this, expand_listView, bookCate, this);
        expand_listView.setAdapter(adapter);
        // sex 1 expands group 0; any other value, including the default 0, expands group 1.
        expand_listView.expandGroup(sex == 1 ? 0 : 1);
    }

    @Override
    public void showNetWorkProgress() {
        showDialog();
    }

    @Override
    public void disMissProgress() {
        dismissDialog();
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        classificationPresenter.detachView();
    }

    @Override
    public void selectScreen(int condition) {
        // The popup closes itself after a pick, so the next tap on its header opens it again.
        isshowPop1 = isshowPop2 = isshowPop3 = false;
        switch (type) {
            case ScreeningConditionsPop.SCREEN_TYPE1:
                size_range = condition;
                // condition indexes the label array, so it must be within 0 to 3 for words and 0
                // to 2 for the other two arrays.
                tv_condition1.setText(words[condition]);
                break;
            case ScreeningConditionsPop.SCREEN_TYPE2:
                novel_status = condition;
                tv_condition2.setText(writingProgress[condition]);
                break;
            case ScreeningConditionsPop.SCREEN_TYPE3:
                other = condition;
                tv_condition3.setText(other_condition[condition]);
                break;
            default:
                break;
        }
        // Any pick, even of an unknown type, reloads from page 1, and setData then replaces the
        // list.
        page = 1;
        getBookData();
    }

    @Override
    public void itemClick(int id) {
        // Only the category changes; the screening conditions keep their values.
        page = 1;
        category_id = id;
        getBookData();
    }

    @Override
    public void onLoadMore() {
        // Example: while page 2 is in flight, page and last_page are both 2, so extra scroll
        // events send nothing.
        if (page > last_page) getBookData();
    }

    public void getBookData() {
        // Set before the request so that further load-more calls are ignored until this page's
        // data arrives or the request fails.
        last_page = page;
        classificationPresenter.getBookList(page, category_id, size_range, novel_status, other);
    }
}
