package com.dormetro.booklibrary.ui.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.SquareBean;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.adapter.SquareAdapter;
import com.dormetro.booklibrary.util.ActivityUtil;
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
 * Description:我的帖子
 */
public class MyPostActivity extends TitleActivity implements SwipeRefreshLayout.OnRefreshListener, URecyclerView.LoadingListener {
    private SwipeRefreshLayout refreshLayout;
    private URecyclerView uRecyclerView;
    private LinearLayout null_layout;
    private ImageView noDataImage;
    private TextView miaoshu;
    private TextView btn;
    private SquareAdapter adapter;
    private List<SquareBean> squareBeanList;
    /**
     * Pages here start at 0. page is the next page to request and rises only after a non-empty
     * batch. lastPage is the page last asked for by load-more, stepped back when that request
     * fails.
     */
    private int page = 0;
    private int lastPage = 0;

    @Override
    public void initData() throws Exception {
        setTitle("我的帖子");
    }

    @Override
    public void addContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_my_post, null);
        mContainerLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        uRecyclerView = (URecyclerView) findViewById(R.id.uRecyclerView);
        null_layout = (LinearLayout) findViewById(R.id.null_layout);
        noDataImage = (ImageView) findViewById(R.id.noDataImage);
        miaoshu = (TextView) findViewById(R.id.miaoshu);
        btn = (TextView) findViewById(R.id.btn);

        refreshLayout.setColorSchemeResources(R.color.switch_thumb_color);
        noDataImage.setImageResource(R.mipmap.sleep_cat_img);
        miaoshu.setText("亲爱的,你还没有发过贴呢!");
        btn.setVisibility(View.VISIBLE);

        //初始化列表
        squareBeanList = new ArrayList<>();
        adapter = new SquareAdapter(this, squareBeanList);
        uRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        uRecyclerView.setAdapter(adapter);


    }

    @Override
    public void configViews() throws Exception {
        super.configViews();
        listener();
        // Called before the first request so the empty-state layout matches the still-empty list.
        showOrHide();
        getMySquare();


    }

    private void listener() {
        refreshLayout.setOnRefreshListener(this);
        uRecyclerView.setLoadingListener(this);
        btn.setOnClickListener(this);
        mBackImageView.setOnClickListener(this);
    }

    private void showOrHide() {
        if (squareBeanList != null && null_layout != null) {
            if (squareBeanList.size() == 0) {
                null_layout.setVisibility(View.VISIBLE);
            } else {
                null_layout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btn) {
            // Only users whose has_role is 1 may create a post. Everyone else gets a notice
            // instead.
            if (UserBean.getInstance().getHas_role() == 1) {
                ActivityUtil.toCreateDynamicActivity(this);
            } else {
                ToastUtil.showToast("公测阶段，仅对作者及部分用户开放");
            }
        } else if (v == mBackImageView) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 获取我的帖子
     */
    public void getMySquare() {
        BookApi.getInstance().service.getMySquare(page, 1, UserBean.getInstance().getUser_id())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<SquareBean>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Base<List<SquareBean>> squareBeanBase) {
                        if (squareBeanBase != null) {
                            if (squareBeanBase.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                // An empty batch changes nothing: the list, page and empty-state
                                // view keep their state. This also ends load-more until a refresh.
                                if (squareBeanBase.getData().size() != 0) {
                                    // Old items are replaced only when the first page returns
                                    // items.
                                    if (page == 0) {
                                        squareBeanList.clear();
                                    }
                                    page++;
                                    squareBeanList.addAll(squareBeanBase.getData());
                                    adapter.notifyDataSetChanged();
                                    showOrHide();
                                }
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
    }

    @Override
    public void onRefresh() {
        // Resetting both counters to 0 lets load-more pass its guard again once page 0 returns
        // items.
        page = 0;
        lastPage = 0;
        getMySquare();
    }

    @Override
    public void onLoadMore() {
        // Example: after page 0 loads, page=1 and lastPage=0, so one request for page 1 starts and
        // lastPage becomes 1. Later scrolls are ignored until that response raises page to 2, or
        // fails and steps lastPage back to 0.
        if (page > lastPage) {
            lastPage = page;
            getMySquare();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 reloads the whole list from page 0. Request 12 updates a single item from the
        // returned square_bean extra and is skipped when that extra is absent.
        switch (requestCode) {
            case 11:
                onRefresh();
                break;
            case 12:
                SquareBean squareBean = data == null ? null : (SquareBean) data.getSerializableExtra("square_bean");
                if (squareBean != null && adapter != null) {
                    adapter.refreshCurrentItem(squareBean);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, back included, reports RESULT_OK to the caller before normal key handling.
        setResult(RESULT_OK);
        return super.onKeyDown(keyCode, event);
    }
}
