/*
 * Shows a paged ranking list for one book, either its fans or its guards, chosen by the integer
 * extra "type" (1 picks fans, any other value picks guards). findViewId must run before initData,
 * because initData writes into the found views and builds the adapter over the shared list.
 * configViews then attaches listeners and loads the first page through getList, which routes every
 * load, refresh and load-more to the matching request. Each response adds its rows to list on the
 * main thread and toggles the empty-state layout, while page and lastPage keep load-more to one
 * page ahead. Leaving through the back icon or any key press sets RESULT_OK for the caller.
 */
package com.dormetro.booklibrary.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.FansBean;
import com.dormetro.booklibrary.ui.adapter.BookFansAdapter;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.NetworkUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyBookFansActivity extends TitleActivity implements SwipeRefreshLayout.OnRefreshListener, URecyclerView.LoadingListener {

    private SwipeRefreshLayout refreshLayout;
    private URecyclerView uRecyclerView;
    private LinearLayout null_layout;

    /**
     * Backing list shared by reference with the adapter, so rows added here appear after
     * notifyDataSetChanged. It is created in initData and is null before then, which showOrHide
     * checks for.
     */
    private List<FansBean> list;
    private BookFansAdapter adapter;
    /**
     * Next page to request, starting at 1. It is raised only after a successful response that
     * carries rows.
     */
    private int page = 1;
    /**
     * Highest page already requested through load-more. onLoadMore compares it with page so the
     * same page is not requested twice.
     */
    private int lastPage = 1;
    private int type;               //1粉丝榜  其他守护榜
    /**
     * Book whose ranking is fetched, read from the "book_id" extra and 0 when the extra is
     * missing.
     */
    private int bookId;

    private ImageView noDataImage;
    private TextView miaoshu;
    @Override
    public void addContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_my_follow, null);
        mContainerLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() throws Exception {
        bookId = getIntent().getIntExtra("book_id", 0);
        type = getIntent().getIntExtra("type", 0);
        // Any type other than 1, including the 0 default when the extra is missing, is treated as
        // the guard list for the title, the empty-state text and the request.
        setTitle(type == 1 ? "粉丝榜" : "守护榜");
        // miaoshu is set in findViewId, so this line fails unless findViewId has already run.
        miaoshu.setText("暂时没有" + (type == 1 ? "粉丝" : "守护"));

        list = new ArrayList<>();
        // The adapter receives the same list object that onNext fills, together with the type.
        adapter = new BookFansAdapter(this, list, type);
        uRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        uRecyclerView.setAdapter(adapter);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        uRecyclerView = (URecyclerView) findViewById(R.id.uRecyclerView);
        null_layout = (LinearLayout) findViewById(R.id.null_layout);
        noDataImage = (ImageView) findViewById(R.id.noDataImage);
        miaoshu = (TextView) findViewById(R.id.miaoshu);

        refreshLayout.setColorSchemeResources(R.color.switch_thumb_color);

        noDataImage.setImageResource(R.mipmap.nodata_cat_img);
    }

    @Override
    public void configViews() throws Exception {
        super.configViews();
        // Listeners are attached and the first page is requested only here, after initData has
        // created list and adapter, both of which the response callbacks use.
        listener();
        getList();
    }

    private void listener() {
        refreshLayout.setOnRefreshListener(this);
        uRecyclerView.setLoadingListener(this);
        // The back icon is routed through onClick so that a result is set before the activity
        // finishes.
        mBackImageView.setOnClickListener(this);
    }

    /**
     * Shows the empty-state layout when list has no rows and hides it otherwise. It does nothing
     * while list is still null.
     */
    public void showOrHide() {
        if (list != null) {
            if (list.size() == 0) {
                null_layout.setVisibility(View.VISIBLE);
            } else {
                null_layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImageView){
            // RESULT_OK is set before finish so that the result is delivered to the activity that
            // started this one.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets RESULT_OK on every key press, not only back, and then leaves key handling to the
        // superclass.
        setResult(RESULT_OK);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picks the request by type. Refresh and load-more both pass through here, so they hit the
     * same endpoint as the first load.
     */
    private void getList(){
        if (type == 1)
            getFans();
        else
            getShouhu();
    }

    private void getFans() {
        if (AppUtil.isLogin() && NetworkUtil.isAvailable(this)) {
            // Requests 20 rows per page for this book. Nothing is requested unless the user is
            // logged in and a network is available; else only the refresh spinner stops.
            BookApi.getInstance().service.getFansRankList(bookId, page, 20)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<FansBean>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable disposable) {

                        }

                        @Override
                        public void onNext(@NonNull Base<List<FansBean>> bean) {
                            if (bean != null) {
                                if (bean.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    List<FansBean> data = bean.getData();
                                    // A null or empty page leaves both list and page untouched, so
                                    // page stays equal to lastPage and load-more stops. The
                                    // adapter and the empty layout are still refreshed.
                                    if (data != null && data.size() != 0) {
                                        // The list is cleared only when rows have arrived, so a
                                        // refresh that returns nothing keeps the rows already on
                                        // screen.
                                        if (page == 1) {
                                            list.clear();
                                        }
                                        // Example: after a refresh page is 1. A 20-row reply makes
                                        // it 2, so the next load-more (page 2 > lastPage 1) asks
                                        // for page 2.
                                        page++;
                                        list.addAll(data);
                                    }
                                    adapter.notifyDataSetChanged();
                                    showOrHide();
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // The failed page may be asked for again by load-more.
                            lastPage = page - 1;
                            refreshLayout.setRefreshing(false);
                            ToastUtil.showToast("加载失败");
                        }

                        @Override
                        public void onComplete() {
                            // The spinner is turned off when the stream completes, and in
                            // onError when it fails.
                            refreshLayout.setRefreshing(false);
                        }
                    });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Follows the same flow as getFans against the guard ranking endpoint, with identical paging,
     * list handling and spinner handling.
     */
    private void getShouhu() {
        if (AppUtil.isLogin() && NetworkUtil.isAvailable(this)) {
            BookApi.getInstance().service.getGuardRankList(bookId, page, 20)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<FansBean>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable disposable) {

                        }

                        @Override
                        public void onNext(@NonNull Base<List<FansBean>> bean) {
                            if (bean != null) {
                                if (bean.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    List<FansBean> data = bean.getData();
                                    if (data != null && data.size() != 0) {
                                        if (page == 1) {
                                            list.clear();
                                        }
                                        page++;
                                        list.addAll(data);
                                    }
                                    adapter.notifyDataSetChanged();
                                    showOrHide();
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // The failed page may be asked for again by load-more.
                            lastPage = page - 1;
                            refreshLayout.setRefreshing(false);
                            ToastUtil.showToast("加载失败");
                        }

                        @Override
                        public void onComplete() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting both counters makes the next response with rows replace list, and lets
        // load-more run again after paging had stopped.
        page = 1;
        lastPage = 1;
        getList();
    }

    @Override
    public void onLoadMore() {
        // Same guard as the other lists. page is raised only by a non-empty response, so load-more
        // asks for at most one page ahead. Once a page comes back empty, page stays equal to
        // lastPage and no further request goes out. A failed page steps lastPage back.
        if (page > lastPage) {
            lastPage = page;
            getList();
        }
    }
}
