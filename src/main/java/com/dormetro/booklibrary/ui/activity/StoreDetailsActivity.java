/*
 * Lists every book of one book-store section page by page, with pull-to-refresh and load-more.
 * initData wires the list and starts the first load; onRefresh restarts at page 1, and onLoadMore
 * asks for the next page only after the previous one came back with books. load picks the request
 * by section number, and its observer appends results, moves page forward and toggles the empty
 * view. page and last_page together keep a second request for the same page from going out.
 */
package com.dormetro.booklibrary.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApiService;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.adapter.NewBookStoreAdapter;
import com.dormetro.booklibrary.ui.adapter.StoreDetailsAdapter;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城某一栏目的全部书籍（栏目的“更多”）：extras "type"（栏目号，同 NewBookStoreAdapter）、"sex"、"index"；
 * 分页加载，下拉刷新。
 */
public class StoreDetailsActivity extends TitleActivity implements SwipeRefreshLayout.OnRefreshListener, URecyclerView.LoadingListener {
    /**
     * Page size sent to every section request except book_recommand, which takes none.
     */
    private static final int COUNT = 10;
    private SwipeRefreshLayout swipe_refresh;
    private View null_layout;
    private List<BookDetailResponse> list = new ArrayList<>();
    private StoreDetailsAdapter adapter;
    /**
     * page is the next page to request and moves forward only on a non-empty reply; last_page is
     * the page of the latest request.
     */
    private int type, sex, page = 1, last_page = 0;

    @Override
    public void addContentView() {
        mContainerLayout.addView(getLayoutInflater().inflate(R.layout.choice_fragment_item_list, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() throws Exception {
        // Section number, 1 when missing; the "index" extra read below goes to the adapter, which
        // does not keep it.
        type = getIntent().getIntExtra("type", 1);
        sex = getIntent().getIntExtra("sex", 0);
        setTitle(NewBookStoreAdapter.getTitle(type));
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        null_layout = findViewById(R.id.null_layout);
        // The empty view stays hidden until a reply arrives, so it does not show before the first
        // page loads.
        null_layout.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.miaoshu)).setText("这一栏还没有书");
        URecyclerView recyclerView = (URecyclerView) findViewById(R.id.list);
        adapter = new StoreDetailsAdapter(this, list, type, sex, getIntent().getIntExtra("index", 0));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        swipe_refresh.setOnRefreshListener(this);
        load();
    }

    @Override
    public void onRefresh() {
        page = 1;
        load();
    }

    @Override
    public void onLoadMore() {
        // Example: load sets last_page to 1; books arrive and page becomes 2, so 2 > 1 loads page
        // 2. If page 2 is empty, page stays 2 and 2 > 2 stops further requests; while a request is
        // in flight page equals last_page, which blocks duplicates too.
        if (page > last_page) load();
    }

    private void load() {
        last_page = page;
        BookApiService service = BookApi.getInstance().service;
        Observable<Base<List<BookDetailResponse>>> call;
        // Sections 1 to 4 have their own endpoints; any other number is passed to book_widget as
        // its type.
        if (type == 1) {
            call = service.book_recommand("json", page, sex);
        } else if (type == 2) {
            call = service.book_finish("json", page, sex, COUNT);
        } else if (type == 3) {
            call = service.book_freenew("json", page, sex, COUNT);
        } else if (type == 4) {
            call = service.book_news("json", page, sex, COUNT);
        } else {
            call = service.book_widget("json", page, type, sex, COUNT);
        }
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<BookDetailResponse>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<List<BookDetailResponse>> result) {
                        // 空页不翻页，之后的加载更多不再请求
                        if (result.getCode() == ApiCodeEnum.SUCCESS.getValue() && result.getData() != null
                                && result.getData().size() > 0) {
                            // On page 1 the old rows are dropped only here, once new books are in
                            // hand, so a refresh keeps the current list until its reply.
                            if (page == 1) list.clear();
                            list.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                            page++;
                        }
                        // Checked on every reply, successful or not, so the empty view shows only
                        // while the list holds no books.
                        null_layout.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error leaves page equal to last_page, so load-more stays blocked and
                        // only a refresh, which starts over at page 1, requests again.
                        swipe_refresh.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        swipe_refresh.setRefreshing(false);
                    }
                });
    }
}
