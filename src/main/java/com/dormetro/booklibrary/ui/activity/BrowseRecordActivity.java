/*
 * Lists the signed-in user's reading history from the server and lets them clear it. configViews
 * wires listeners, attaches a BrowseRecordAdapter over a list that both requests later mutate in
 * place, shows the empty placeholder and fetches history; onRefresh and onRestart fetch again. The
 * right icon switches the title bar into delete mode and sets isDel. clearList joins every book id
 * and calls delHistory with -1, which on success empties the list and restores the normal title
 * bar. Both requests run on the io scheduler and deliver results on the main thread.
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
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.adapter.BrowseRecordAdapter;
import com.dormetro.booklibrary.ui.dialog.ClearHistoryDialog;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.NetworkUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 *  描述：浏览记录
 */
public class BrowseRecordActivity extends TitleActivity implements SwipeRefreshLayout.OnRefreshListener, URecyclerView.LoadingListener {
    private ImageView noDataImage;
    private TextView miaoshu;
    private LinearLayout null_layout;
    private SwipeRefreshLayout refreshLayout;
    private URecyclerView uRecyclerView;
    private List<BookDetailResponse> list;
    private BrowseRecordAdapter adapter;
    /**
     * Public delete-mode flag, changed only through setDel, which also redraws the adapter.
     */
    public boolean isDel = false;
    @Override
    public void initData() throws Exception {
        setTitle("浏览记录");
    }

    @Override
    public void addContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_browse_record, null);
        mContainerLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        noDataImage = (ImageView) findViewById(R.id.noDataImage);
        miaoshu = (TextView) findViewById(R.id.miaoshu);
        null_layout = (LinearLayout) findViewById(R.id.null_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        uRecyclerView = (URecyclerView) findViewById(R.id.uRecyclerView);
        refreshLayout.setColorSchemeResources(R.color.switch_thumb_color);
        noDataImage.setImageResource(R.mipmap.nodata_cat_img);
        miaoshu.setText("暂时没有浏览记录");
        mRightIcon.setImageResource(R.mipmap.clear_history_icon);
        mRightIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void configViews() throws Exception {
        super.configViews();
        listener();
        setadapter();
        // The placeholder is set before the fetch, so the empty view shows until data arrives.
        showOrHide();
        getHistory();
    }

    private void listener(){
        refreshLayout.setOnRefreshListener(this);
        uRecyclerView.setLoadingListener(this);
    }

    private void setadapter() {
        // getHistory and delHistory clear, fill or remove from this exact list and then notify the
        // adapter; the reference itself is never replaced.
        list = new ArrayList<BookDetailResponse>();
        adapter = new BrowseRecordAdapter(this,list);
        uRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        uRecyclerView.setAdapter(adapter);
    }
    /**
     * 判断该隐藏还是显示
     */
    private void showOrHide() {
        if (null_layout != null){
            if (list == null || list.size() == 0) {
                null_layout.setVisibility(View.VISIBLE);
            } else {
                null_layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mRightIcon) {
            //进入删除模式
            if (list.size() == 0) {
                ToastUtil.showToast("没有浏览记录");
            } else {
                // Delete mode hides the clear icon and back arrow and shows the left and right
                // text buttons; cancel reverses exactly these four views.
                mRightIcon.setVisibility(View.GONE);
                mBackImageView.setVisibility(View.GONE);
                mRightText.setVisibility(View.VISIBLE);
                mLeftText.setVisibility(View.VISIBLE);
                setDel(true);
            }
        } else if (v == mRightText) {
            //清空
            new ClearHistoryDialog(this);
        } else if (v == mLeftText) {
            //取消
            mRightText.setVisibility(View.GONE);
            mLeftText.setVisibility(View.GONE);
            mBackImageView.setVisibility(View.VISIBLE);
            mRightIcon.setVisibility(View.VISIBLE);
            setDel(false);
        }
    }

    /**
     * 清空历史记录
     */
    public void clearList() {
        // Builds a comma-separated id string with a trailing comma, for example books 12 and 34
        // give "12,34,".
        String ids = "";
        for (int i = 0; i < list.size(); i++) {
            ids += list.get(i).getBook_id() + ",";
        }
        // -1 tells delHistory to empty the whole local list once the server reports success.
        delHistory(ids, -1);
    }

    private void setDel(boolean deleteMode) {
        isDel = deleteMode;
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onRefresh() {
        getHistory();
    }

    /**
     * Left empty: the history arrives in one request, so there is nothing further to load.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * 获取历史记录列表
     */
    private void getHistory() {
        // When logged out or offline, nothing is requested and the refresh spinner stops.
        if (AppUtil.isLogin() && NetworkUtil.isAvailable(this)) {
            BookApi.getInstance()
                    .service.user_readhistory("json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<BookDetailResponse>>>() {
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull Base<List<BookDetailResponse>> historyResponse) {
                            if (historyResponse != null) {
                                if (historyResponse.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    // A successful response with null or empty data leaves the
                                    // current list and placeholder as they were; only non-empty
                                    // data replaces the list.
                                    if (historyResponse.getData() != null && historyResponse.getData().size() != 0) {
                                        list.clear();
                                        list.addAll(historyResponse.getData());
                                        adapter.notifyDataSetChanged();
                                        showOrHide();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                            // onNext never stops the spinner; only onError or onComplete does, so
                            // every finished request ends the refresh.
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

    /**
     * 删除历史记录
     * pos 若为-1表示删除所有
     */
    public void delHistory(String ids, final int pos) {
        // When logged out, offline or given null ids, no request is made and no toast is shown.
        if (AppUtil.isLogin() && NetworkUtil.isAvailable(this) && ids != null) {
            BookApi.getInstance()
                    .service.user_delReadhistory(ids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base>() {
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull Base deleteResponse) {
                            if (deleteResponse != null) {
                                if (deleteResponse.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    // An in-range pos removes one row and -1 clears everything.
                                    // Any other pos, for example 5 with three items, removes
                                    // nothing but still shows the success toast.
                                    if (pos != -1 && pos < list.size()) {
                                        list.remove(pos);
                                        adapter.notifyDataSetChanged();
                                    } else if (pos == -1) {
                                        list.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    ToastUtil.showToast("清除成功");
                                    // Once the list is empty, the four title-bar views return to
                                    // their normal state, the same as cancelling delete mode.
                                    if (list.size() == 0) {
                                        mRightText.setVisibility(View.GONE);
                                        mLeftText.setVisibility(View.GONE);
                                        mBackImageView.setVisibility(View.VISIBLE);
                                        mRightIcon.setVisibility(View.VISIBLE);
                                    }
                                    showOrHide();
                                }
                            }
                        }

                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                            refreshLayout.setRefreshing(false);
                            ToastUtil.showToast("清除失败");
                        }

                        @Override
                        public void onComplete() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The adapter is null until configViews has run, so history is fetched again only after
        // the screen has been set up.
        if (adapter != null){
            getHistory();
        }
    }
}
