/*
 * Lists the logged-in user's comments with pull-to-refresh and load-more paging, and keeps each
 * row's like state in step with events posted on EventBus. findViewId registers this activity for
 * events and finds the views. configViews then creates list and adapter before attaching listeners
 * and loading page 1. Responses arrive on the main thread and are added to list, which the adapter
 * shares, and the empty-state layout is updated afterwards. A like event changes one row's flag
 * and count by its index, and the event registration is removed in onDestroy.
 */
package com.dormetro.booklibrary.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.MyCommentBean;
import com.dormetro.booklibrary.model.MyCommentSupportBean;
import com.dormetro.booklibrary.ui.adapter.MyCommentAdapter;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.NetworkUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的书评
 */
public class MyBookReviewActivity extends TitleActivity implements SwipeRefreshLayout.OnRefreshListener, URecyclerView.LoadingListener {

    private SwipeRefreshLayout refreshLayout;
    private URecyclerView uRecyclerView;
    private LinearLayout null_layout;

    /**
     * Created in setadapter, so it is null until configViews runs. showOrHide and the event
     * handler both check for that.
     */
    private List<MyCommentBean> list;
    private MyCommentAdapter adapter;
    /**
     * Next page to request. It rises only after a successful page that carries rows.
     */
    private int page = 1;
    /**
     * Highest page already requested by load-more. onLoadMore compares it with page to keep
     * requests one page ahead.
     */
    private int lastPage = 1;

    private ImageView noDataImage;
    private TextView miaoshu;
    @Override
    public void initData() throws Exception {
        setTitle("我的书评");
    }

    @Override
    public void addContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_my_book_review, null);
        mContainerLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();

        // Registration happens here, so events can arrive before configViews has built list and
        // adapter. onEventMainThread returns early in that case.
        EventBus.getDefault().register(this);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        uRecyclerView = (URecyclerView)findViewById(R.id.uRecyclerView);
        null_layout = (LinearLayout)findViewById(R.id.null_layout);
        noDataImage = (ImageView)findViewById(R.id.noDataImage);
        miaoshu = (TextView)findViewById(R.id.miaoshu);

        refreshLayout.setColorSchemeResources(R.color.switch_thumb_color);
        noDataImage.setImageResource(R.mipmap.nodata_cat_img);
        miaoshu.setText("暂时没有评论记录");
    }

    @Override
    public void configViews() throws Exception {
        super.configViews();
        // setadapter must run first, because the response callback and showOrHide both use list.
        setadapter();
        listener();
        getMyComment();
        // Runs before any response arrives, so the empty-state layout shows at once while list is
        // still empty. onNext updates it again later.
        showOrHide();
    }

    private void listener(){
        refreshLayout.setOnRefreshListener(this);
        uRecyclerView.setLoadingListener(this);
    }

    private void showOrHide(){
        if (list != null) {
            if (list.size() == 0) {
                null_layout.setVisibility(View.VISIBLE);
            } else {
                null_layout.setVisibility(View.GONE);
            }
        }
    }

    private void setadapter(){
        list = new ArrayList<MyCommentBean>();
        adapter = new MyCommentAdapter(this, list);
        uRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        uRecyclerView.setAdapter(adapter);
    }

    private void getMyComment() {
        // Nothing is requested without a login and a network connection. In that case only the
        // refresh spinner stops.
        if (AppUtil.isLogin() && NetworkUtil.isAvailable(this)) {
            BookApi.getInstance().service.user_commentList("json", page)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<MyCommentBean>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable disposable) {

                        }

                        @Override
                        public void onNext(@NonNull Base<List<MyCommentBean>> bean) {
                            if (bean != null) {
                                if (bean.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    List<MyCommentBean> data = bean.getData();
                                    // Page 1 replaces the list, and an empty first page empties it.
                                    if (page == 1) {
                                        list.clear();
                                    }
                                    // Only a non-empty page raises page. An empty reply therefore
                                    // leaves page equal to lastPage and stops further load-more.
                                    if (data != null && data.size() != 0) {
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
        // Resetting both counters makes the next response replace the list and re-enables
        // load-more.
        page = 1;
        lastPage = 1;
        getMyComment();
    }

    @Override
    public void onLoadMore() {
        // page rises only after a non-empty page, so at most one request is outstanding. Paging
        // stops once a page comes back empty; a failed page steps lastPage back.
        if (page > lastPage) {
            lastPage = page;
            getMyComment();
        }
    }


    /**
     * EventBus calls this on the main thread for each posted MyCommentSupportBean. pos is an index
     * into list, and a pos at or past the list size is ignored, so an event for a row that no
     * longer exists does nothing.
     */
    public void onEventMainThread(MyCommentSupportBean supportBean) {
        if (supportBean == null)
            return;
        if (adapter == null || list == null || list.size() <=supportBean.getPos())
            return;
        if (supportBean.isSupport()){
            // Example: a row with support_count 4 becomes liked with a count of 5. An unlike event
            // for the same row sets it back to 0 and 4.
            list.get(supportBean.getPos()).setIs_support(1);
            list.get(supportBean.getPos()).setSupport_count(list.get(supportBean.getPos()).getSupport_count() + 1);
            ToastUtil.showToast("点赞成功");
        }else {
            list.get(supportBean.getPos()).setIs_support(0);
            list.get(supportBean.getPos()).setSupport_count(list.get(supportBean.getPos()).getSupport_count() - 1);
            ToastUtil.showToast("取消点赞");
        }
        // Only the changed row is rebound rather than the whole list.
        adapter.notifyItemChanged(supportBean.getPos());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in findViewId so that EventBus stops delivering events to
        // this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
