package com.dormetro.booklibrary.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.adapter.FollowAdapter;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.NetworkUtil;
import com.dormetro.booklibrary.util.ScreenUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.widget.recyclerview.StoreShelfItemDecoration;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 粉丝或者关注列表(我关注了多少人，多少人关注了我)
 * 0: 粉丝
 * 1: 关注
 */
public class MyFollowActivity extends TitleActivity implements SwipeRefreshLayout.OnRefreshListener, URecyclerView.LoadingListener {
    private SwipeRefreshLayout refreshLayout;
    private URecyclerView uRecyclerView;
    private LinearLayout null_layout;
    private ImageView noDataImage;
    private TextView miaoshu;
    private FollowAdapter adapter;
    private int type;//0:粉丝  1：关注
    private List<FansBean> list;
    /**
     * page is the next page to request. It starts at 1 and rises only after a non-empty batch.
     * lastPage is the page last asked for by load-more, stepped back when that request fails, so
     * page > lastPage means the previous request brought items (or failed) and no load-more for
     * the current page has started.
     */
    private int page = 1;
    private int lastPage = 1;

    @Override
    public void addContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_my_follow, null);
        mContainerLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() throws Exception {
        // A missing extra falls back to 0, the fans list. Any other value is treated as the follow
        // list by getList and by both titles.
        type = getIntent().getIntExtra("type", 0);
        miaoshu.setText("暂时没有" + (type == 0 ? "粉丝" : "关注"));
        setTitle(type == 0 ? "我的粉丝(" + UserBean.getInstance().getUser_fans() + ")" : "我的关注(" + UserBean.getInstance().getUser_follow() + ")");

        list = new ArrayList<>();
        adapter = new FollowAdapter(this, list, type);
        // Three-column grid. The numbers in the title come from UserBean, not from the size of the
        // loaded list.
        uRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        uRecyclerView.addItemDecoration(new StoreShelfItemDecoration(ScreenUtil.dpToPxInt(15), ScreenUtil.dpToPxInt(8)));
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
        listener();
        getList();
    }

    private void listener() {
        refreshLayout.setOnRefreshListener(this);
        uRecyclerView.setLoadingListener(this);
        mBackImageView.setOnClickListener(this);
    }

    /**
     * Shows the empty-state layout when the list has no items and hides it otherwise. Does nothing
     * before the list is created.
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
        if (v == mBackImageView) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void getList() {
        if (type == 0) {
            getFans();
        } else {
            getFollow();
        }
    }

    private void getFans() {
        // No request is made when logged out or offline, so the list and page stay as they are
        // and only the refresh spinner stops.
        if (!AppUtil.isLogin() || !NetworkUtil.isAvailable(this)) {
            refreshLayout.setRefreshing(false);
            return;

        }
        BookApi.getInstance().service.user_fansList("json", page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Base<List<FansBean>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Base<List<FansBean>> bean) {
                if (bean != null) {
                    if (bean.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                        List<FansBean> data = bean.getData();
                        if (data != null && data.size() != 0) {
                            // Existing items are dropped only when page 1 returns items. An empty
                            // first page keeps whatever was already shown.
                            if (page == 1) {
                                list.clear();
                            }
                            // Advances only on a non-empty batch, so an empty page stops further
                            // load-more calls until a refresh resets the counters.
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
                // Stops the refresh indicator once the single response has been handled.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void getFollow() {
        // Same flow as getFans against the follow endpoint. type is set once in initData, so only
        // one of the two loaders drives page and lastPage for a given screen.
        if (!AppUtil.isLogin() || !NetworkUtil.isAvailable(this)) {
            refreshLayout.setRefreshing(false);
            return;

        }
        BookApi.getInstance().service.user_followList("json", page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Base<List<FansBean>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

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
    }

    @Override
    public void onRefresh() {
        // Resetting both counters lets load-more pass its guard again once page 1 returns items.
        page = 1;
        lastPage = 1;
        getList();
    }

    @Override
    public void onLoadMore() {
        // Example: after page 1 loads, page=2 and lastPage=1, so one request for page 2 goes out
        // and lastPage becomes 2. Further scroll events are ignored until that response raises
        // page to 3, or fails and steps lastPage back to 1.
        if (page > lastPage) {
            lastPage = page;
            getList();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, back included, reports RESULT_OK to the caller before normal key handling.
        setResult(RESULT_OK);
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Lowers the cached fans or follow count by one, never below zero, saves it and rewrites the
     * title. For example, 5 fans becomes 4 and the title reads 我的粉丝(4).
     */
    public void setTitleNum() {
        if (type == 0) {
            if (UserBean.getInstance().getUser_fans() != 0) {
                UserBean.getInstance().setUser_fans(UserBean.getInstance().getUser_fans() - 1);
                UserBean.getInstance().commit();

            }
        } else if (type == 1) {
            if (UserBean.getInstance().getUser_follow() != 0) {
                UserBean.getInstance().setUser_follow(UserBean.getInstance().getUser_follow() - 1);
                UserBean.getInstance().commit();
            }
        }
        setTitle(type == 0 ? "我的粉丝(" + UserBean.getInstance().getUser_fans() + ")" : "我的关注(" + UserBean.getInstance().getUser_follow() + ")");

    }
}
