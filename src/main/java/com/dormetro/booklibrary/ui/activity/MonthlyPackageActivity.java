package com.dormetro.booklibrary.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.MonthlyBean;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.adapter.MonthlyPackageAdapter;
import com.dormetro.booklibrary.util.NetworkUtil;
import com.dormetro.booklibrary.util.ScreenUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 包月
 */

public class MonthlyPackageActivity extends TitleActivity implements SwipeRefreshLayout.OnRefreshListener, URecyclerView.LoadingListener {

    private URecyclerView recyclerView;
    private SwipeRefreshLayout refresh;
    private LinearLayout monthly_layout;
    private MonthlyPackageAdapter adapter;

    private int page = 1;
    private int lastPage = 1;
    private List<BookDetailResponse> recommand = new ArrayList<>();
    private List<BookDetailResponse> data = new ArrayList<>();

    @Override
    public void initData() throws Exception {
        setTitle("包月");
        listener();
        getData();
    }

    @Override
    public void addContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_monthly_package, null);
        mContainerLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mContainerLayout.setPadding(0, ScreenUtil.dpToPxInt(47), 0, 0);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        recyclerView = (URecyclerView)findViewById(R.id.recyclerView);
        refresh = (SwipeRefreshLayout)findViewById(R.id.refresh);
        monthly_layout = (LinearLayout)findViewById(R.id.monthly_layout);

        refresh.setColorSchemeResources(R.color.square_comment_selector);
        // The adapter keeps these two list objects, so they are only cleared and refilled in
        // place, never reassigned.
        adapter = new MonthlyPackageAdapter(this, recommand, data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void listener(){
        monthly_layout.setOnClickListener(this);
        refresh.setOnRefreshListener(this);
        recyclerView.setLoadingListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == monthly_layout){

        }
    }

    private void getData(){
        getMonthlyData();
    }

    /**
     * Fetches the current page on the io scheduler and applies it on the main thread. Without a
     * network connection nothing is requested and the refresh spinner stops.
     */
    public void getMonthlyData(){
        if (NetworkUtil.isAvailable(this)) {
            BookApi.getInstance().service.book_monthly(page)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<MonthlyBean>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable disposable) {

                        }

                        @Override
                        public void onNext(@NonNull Base<MonthlyBean> monthlyResponse) {
                            if (monthlyResponse != null) {
                                if (monthlyResponse.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    // A missing or empty data list changes nothing, not even page,
                                    // and that is what stops paging at the end of the list.
                                    if (monthlyResponse.getData() != null && monthlyResponse.getData().getData() != null && monthlyResponse.getData().getData().size() != 0) {
                                        // Both lists are replaced together only when the page 1
                                        // response carries a recommendation list. Page 1 without
                                        // one replaces data alone; later pages are appended.
                                        if (page == 1 && monthlyResponse.getData().getRecommand() != null) {
                                            recommand.clear();
                                            data.clear();
                                            recommand.addAll(monthlyResponse.getData().getRecommand());
                                            data.addAll(monthlyResponse.getData().getData());
                                        }else {
                                            if (page == 1) data.clear();
                                            data.addAll(monthlyResponse.getData().getData());
                                        }
                                        page++;
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // The failed page may be asked for again by load-more.
                            lastPage = page - 1;
                            refresh.setRefreshing(false);
                            ToastUtil.showToast("加载失败");
                        }

                        @Override
                        public void onComplete() {
                            // The refresh spinner is turned off here once the stream
                            // completes, and in onError when it fails.
                            refresh.setRefreshing(false);
                        }
                    });
        } else {
            refresh.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting both counters makes the next response replace the lists and lets load-more
        // fetch page 2 again.
        page = 1;
        lastPage = 1;
        getMonthlyData();
    }

    @Override
    public void onLoadMore() {
        // Paging guard. page only goes up after a non-empty successful response, so while a
        // request is in flight, or after the last page, page equals lastPage and further load-more
        // calls do nothing. For example, with page 2 and lastPage 1, page 2 is requested and
        // lastPage becomes 2. Later calls are then ignored until page 2 arrives with rows, or
        // fails and lastPage steps back.
        if (page > lastPage) {
            lastPage = page;
            getMonthlyData();
        }
    }
}
