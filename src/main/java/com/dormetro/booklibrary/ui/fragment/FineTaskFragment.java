/*
 * Shows one task list, either today's tasks or this week's, chosen by the type argument.
 * configViews builds the adapter over a list this fragment owns, shows the empty view and fetches.
 * Each fetch, including a pull-to-refresh, gets one response holding both lists and copies the
 * selected one into the adapter's list.
 */
package com.dormetro.booklibrary.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.BaseFragment;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.FineTaskBean;
import com.dormetro.booklibrary.ui.adapter.FineTaskAdapter;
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
 * 精品任务
 */

public class FineTaskFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
  private SwipeRefreshLayout refreshLayout;
  private URecyclerView uRecyclerView;
  private FineTaskAdapter adapter;
  /**
   * Created in configViews and shared with the adapter, so it is changed in place and then
   * notified.
   */
  private List<FineTaskBean.TodayTaskListBean> list;
  private LinearLayout null_layout;
  private int type;

  private TextView miaoshu;

  /**
   * type is stored under "column-count": 0 selects today's tasks and 1 selects this week's.
   */
  public static FineTaskFragment newInstance(int type) {
    FineTaskFragment fragment = new FineTaskFragment();
    Bundle args = new Bundle();
    args.putInt("column-count", type);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.fine_task_layout;
  }

  @Override
  public void findViewId() {
    refreshLayout = (SwipeRefreshLayout) mParentView.findViewById(R.id.refreshLayout);
    uRecyclerView = (URecyclerView) mParentView.findViewById(R.id.uRecyclerView);
    null_layout = (LinearLayout) mParentView.findViewById(R.id.null_layout);

    miaoshu = (TextView) mParentView.findViewById(R.id.miaoshu);

    refreshLayout.setColorSchemeResources(R.color.switch_thumb_color);
    refreshLayout.setOnRefreshListener(this);
    miaoshu.setText("暂时没有任务");
  }

  @Override protected void lazyLoad() {

  }

  @Override public void configViews() {
    // The type is read back under the same "column-count" key that newInstance wrote.
    type = getArguments().getInt("column-count", 0);
    list = new ArrayList<>();
    adapter = new FineTaskAdapter(getActivity(), list);
    uRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    uRecyclerView.setAdapter(adapter);
    // The list is still empty here, so the empty view shows until the first response arrives.
    showOrHide();
    getData();
  }

  private void showOrHide() {
    // list is null only before configViews has run.
    if (list != null) {
      if (list.size() == 0) {
        null_layout.setVisibility(View.VISIBLE);
        uRecyclerView.setVisibility(View.GONE);
      } else {
        null_layout.setVisibility(View.GONE);
        uRecyclerView.setVisibility(View.VISIBLE);
      }
    }
  }

  private void getData() {

    BookApi.getInstance().service.task_lists("json")
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<FineTaskBean>() {
          @Override
          public void onSubscribe(@NonNull Disposable d) {

          }

          @Override
          public void onNext(@NonNull FineTaskBean bean) {
            if (bean != null) {
              if (bean.getCode() == ApiCodeEnum.SUCCESS.getValue()) {// 请求成功
                // The list is replaced only when the selected list is non-null and non-empty.
                // Otherwise the items already shown stay: a refresh that returns an empty today
                // list keeps the old tasks on screen.
                if (type == 0
                    && bean.getToday_task_list() != null
                    && bean.getToday_task_list().size() != 0) {
                  list.clear();
                  list.addAll(bean.getToday_task_list());
                } else if (type == 1
                    && bean.getCurrent_week_task_list() != null
                    && bean.getCurrent_week_task_list().size() != 0) {
                  list.clear();
                  list.addAll(bean.getCurrent_week_task_list());
                }
                adapter.notifyDataSetChanged();
                showOrHide();
              }
            }
          }

          @Override
          public void onError(@NonNull Throwable e) {
            // Stopping the spinner here matters because onComplete is not called after an error.
            refreshLayout.setRefreshing(false);
            ToastUtil.showToast("加载失败");
          }

          @Override
          public void onComplete() {
            // The refresh spinner is stopped in onComplete and in onError.
            refreshLayout.setRefreshing(false);
          }
        });
  }

  @Override public void onRefresh() {
    getData();
  }
}
