/*
 * Shows a paged list of books fetched from the book_finish endpoint, with pull-to-refresh and
 * scroll-to-load-more. The view is inflated in onCreateView into mView, and findViewId looks up
 * its children there. page is the next page to request and last_page guards load-more against
 * requesting the same page twice. A successful non-empty response appends data and advances page,
 * while a failure rolls last_page back so the page can be retried.
 */
package com.dormetro.booklibrary.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.base.BaseFragment;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.adapter.StoreDetailsAdapter;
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

/**
 * 完结
 */

public class FinishFragment extends BaseFragment
    implements SwipeRefreshLayout.OnRefreshListener, URecyclerView.LoadingListener {
  /**
   * findViewId reads the child views from here rather than from the base class's view.
   */
  private View mView;
  private SwipeRefreshLayout swipe_refresh;
  private URecyclerView recyclerView;
  private StoreDetailsAdapter adapter;
  private LinearLayout null_layout;
  private int title;
  /**
   * page starts at 1 and is the next page to request. sex is never changed in this class, so every
   * request sends 0.
   */
  private int mColumnCount, sex = 0, page = 1, last_page = 1;
  private List<BookDetailResponse> list = new ArrayList<>();
  private RelativeLayout big_layout;
  private TextView miaoshu;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.choice_fragment_item_list, container, false);
    return mView;
  }

  @Override public int getLayoutResId() {
    return R.layout.choice_fragment_item_list;
  }

  @Override public void configViews() {
    big_layout.setBackgroundColor(getResources().getColor(R.color.app_background));
    swipe_refresh.setColorSchemeResources(R.color.store_title_selector);
    // 创建适配器
    adapter = new StoreDetailsAdapter(getActivity(), list, 1, 1, 1);
    // 设置布局管理者
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // 设置适配器
    recyclerView.setAdapter(adapter);
    book_finish();
  }

  @Override public void findViewId() {
    // A failed lookup or cast is only printed, and the lookups after it are skipped.
    try {
      swipe_refresh = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);
      recyclerView = (URecyclerView) mView.findViewById(R.id.list);
      null_layout = (LinearLayout) mView.findViewById(R.id.null_layout);
      big_layout = (RelativeLayout) mView.findViewById(R.id.big_layout);

      miaoshu =  (TextView) mView.findViewById(R.id.miaoshu);

      swipe_refresh.setOnRefreshListener(this);
      recyclerView.setLoadingListener(this);

      miaoshu.setText("竟然没有加载出来");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void lazyLoad() {
  }

  @Override
  public void onRefresh() {
    // Resetting both counters lets the next response clear the list and lets load-more run again
    // afterwards.
    page = 1;
    last_page = 1;
    book_finish();
  }

  @Override
  public void onLoadMore() {
    // Example: after page 1 loads, page is 2 and last_page is 1, so a load runs and last_page
    // becomes 2. A second scroll before that response arrives sees 2 > 2 and is ignored. Once page
    // 2 arrives, page is 3; if it fails, last_page goes back to 1.
    if (page > last_page) {
      book_finish();
    }
    //判断为了防止快速滑动加载同一页的问题
    last_page = page;
  }

  private void setLastPage() {
  }

  /**
   * Each response must arrive before page advances; until then load-more is held back by
   * last_page.
   */
  private void book_finish() {
    // Without a network no request is made, and the refresh spinner is stopped.
    if (NetworkUtil.isAvailable(getActivity())) {
      BookApi.getInstance().service
          .book_finish("json", page, sex)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<Base<List<BookDetailResponse>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull Base<List<BookDetailResponse>> bookStoreResponse) {
              if (bookStoreResponse != null) {
                if (bookStoreResponse.getCode() == ApiCodeEnum.SUCCESS.getValue()) {// 请求成功
                  if (bookStoreResponse.getData() != null
                      && bookStoreResponse.getData().size() != 0) {
                    // Only the first page replaces the list; later pages are appended.
                    if (page == 1) list.clear();
                    // page advances only on a non-empty page. After an empty page it equals
                    // last_page, so further scrolls request nothing.
                    page++;
                    setLastPage();
                    list.addAll(bookStoreResponse.getData());
                    adapter.notifyDataSetChanged();
                    // The empty view is updated only here, after a non-empty page, so its
                    // visibility before any data comes from the layout.
                    goneOrShow();
                  }
                }
              }
            }

            @Override
            public void onError(@NonNull Throwable e) {
              swipe_refresh.setRefreshing(false);
              // Example: page 3 is requested with last_page set to 3 and fails, so last_page
              // becomes 2. The next scroll sees 3 > 2 and retries page 3.
              last_page = page - 1;
              ToastUtil.showToast("加载失败");
            }

            @Override
            public void onComplete() {
              swipe_refresh.setRefreshing(false);
            }
          });
    } else {
      swipe_refresh.setRefreshing(false);
    }
  }

  public void goneOrShow() {
    // This can be called before findViewId has set null_layout.
    if (null_layout != null) {
      if (list.size() == 0) {
        null_layout.setVisibility(View.VISIBLE);
      } else {
        null_layout.setVisibility(View.GONE);
      }
    }
  }
}
