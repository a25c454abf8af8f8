/*
 * Shows every user's square posts in a pull-to-refresh list that pages forward from page 0.
 * lazyLoad fetches the first page, a pull-down resets the counters and fetches again, and reaching
 * the list end asks for the next page. getSquare is the only loader: it moves page forward only
 * when a successful, non-empty page arrives. onLoadMore compares page with lastPage so each page
 * number is requested once. Results from the post editor and from post details arrive in
 * onActivityResult, which either reloads from page 0 or replaces the edited row in the adapter.
 */
package com.dormetro.booklibrary.ui.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.base.BaseFragment;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.SquareBean;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.adapter.SquareAdapter;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AppUtil;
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
 * 首页第 2 页：广场。所有人的帖子，分页从 0 开始；点一行进帖子详情（请求码 12，带回改过的帖子），
 * 发帖（has_role 为 1）回来（请求码 11）后重新加载。首页把结果转给这里。
 */
public class SquareFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        URecyclerView.LoadingListener, View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    private URecyclerView uRecyclerView;
    private LinearLayout null_layout;
    private TextView sendPost;
    private SquareAdapter adapter;
    /**
     * The adapter is given this same list, so getSquare changes it in place and then notifies;
     * assigning a new list here would leave the adapter showing the old rows.
     */
    private List<SquareBean> squareBeanList;
    /**
     * Next page number to fetch. It grows only after a successful, non-empty reply, so an empty or
     * failed page is asked for again with the same number.
     */
    private int page = 0;
    /**
     * Highest page number already requested through onLoadMore. Together with page, it blocks
     * repeated load-more calls while a request is running. Example: after page 0 loads, page is 1
     * and lastPage is 0, so one load-more sets lastPage to 1 and fetches; further calls are
     * ignored until page becomes 2.
     */
    private int lastPage = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.square_fragment_layout;
    }

    @Override
    public void findViewId() {
        refreshLayout = mParentView.findViewById(R.id.refreshLayout);
        uRecyclerView = mParentView.findViewById(R.id.uRecyclerView);
        null_layout = mParentView.findViewById(R.id.null_layout);
        sendPost = mParentView.findViewById(R.id.sendPost);
        ((ImageView) mParentView.findViewById(R.id.noDataImage)).setImageResource(R.mipmap.sleep_cat_img);
        ((TextView) mParentView.findViewById(R.id.miaoshu)).setText("广场还没有帖子");
    }

    @Override
    public void configViews() {
        refreshLayout.setColorSchemeResources(R.color.switch_thumb_color);
        // The list must exist before the adapter is built, because the adapter keeps this same
        // instance.
        squareBeanList = new ArrayList<>();
        adapter = new SquareAdapter(getActivity(), squareBeanList);
        uRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        uRecyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        uRecyclerView.setLoadingListener(this);
        sendPost.setOnClickListener(this);
    }

    @Override
    protected void lazyLoad() {
        getSquare();
    }

    @Override
    public void onClick(View v) {
        // isLogin(Context) opens the login page itself when the user is logged out, so this method
        // needs no branch for that case.
        if (v == sendPost && AppUtil.isLogin(getActivity())) {
            // 和我的帖子一样，只有 has_role 为 1 的用户能发帖
            if (UserBean.getInstance().getHas_role() == 1) {
                ActivityUtil.toCreateDynamicActivity(getActivity());
            } else {
                ToastUtil.showToast("公测阶段，仅对作者及部分用户开放");
            }
        }
    }

    private void getSquare() {
        // Asks for the page held in page on an IO thread and handles the reply on the main thread,
        // because the callbacks touch views.
        BookApi.getInstance().service.getMySquare(page, 0, 0)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<SquareBean>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Base<List<SquareBean>> bean) {
                        if (bean.getCode() == ApiCodeEnum.SUCCESS.getValue() && bean.getData() != null
                                && bean.getData().size() != 0) {
                            // Page 0 means a first load or a refresh. Old rows are dropped only
                            // once the new first page has arrived, so the list stays visible
                            // during the request.
                            if (page == 0) {
                                squareBeanList.clear();
                            }
                            page++;
                            squareBeanList.addAll(bean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        // Runs for every reply, including unsuccessful and empty ones, so the
                        // empty-state view shows whenever nothing has been loaded.
                        null_layout.setVisibility(squareBeanList.size() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Stops the pull-to-refresh spinner once the request stream completes.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Resetting both counters makes the next reply clear the list, and lets load-more start
        // again from page 1.
        page = 0;
        lastPage = 0;
        getSquare();
    }

    @Override
    public void onLoadMore() {
        if (page > lastPage) {
            lastPage = page;
            getSquare();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null adapter means configViews has not run yet, so there are no views to update. Code
        // 11 reloads the whole list from page 0; code 12 replaces the current row with the post
        // returned under square_bean.
        if (requestCode == 11 && adapter != null) {
            onRefresh();
        } else if (requestCode == 12 && data != null && adapter != null) {
            adapter.refreshCurrentItem((SquareBean) data.getSerializableExtra("square_bean"));
        }
    }
}
