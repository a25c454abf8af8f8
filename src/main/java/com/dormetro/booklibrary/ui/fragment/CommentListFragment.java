/*
 * Shows a book's comments in a paged recycler list and lets the user delete comments or pin and
 * unpin them. newInstance stores the host callback in a static field shared by every instance and
 * puts comment_type, book_id and optionally type into the arguments. configViews reads those
 * arguments, builds the adapter over the shared list and fetches the first batch. getComment pages
 * with a time cursor: firstTime holds the reply time of the last loaded comment, and lastTime
 * holds the cursor the latest request was sent with. Delete and pin actions call the API and then
 * reload from the start through onRefresh.
 */
package com.dormetro.booklibrary.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.api.BookApiService;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.base.BaseFragment;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.BookCommentBean;
import com.dormetro.booklibrary.ui.adapter.BookDetailCommentAdapter;
import com.dormetro.booklibrary.ui.popupwindow.MenuPopupWindow;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 */

public class CommentListFragment extends BaseFragment
    implements URecyclerView.LoadingListener, SwipeRefreshLayout.OnRefreshListener,
    BookDetailCommentAdapter.OnSeeMoreClickListener, MenuPopupWindow.OnButtonClick {
  private URecyclerView recyclerView;
  private BookDetailCommentAdapter adapter;
  private LinearLayout null_layout;
  /**
   * Static, so each newInstance call replaces it, and the callback passed last receives events
   * from every instance.
   */
  public static GetCommentDataResult getDataResult;
  private int comment_type;
  /**
   * type 0 requests 10 comments per call and enables the see-more click. type 1 requests 20 and
   * enables load-more paging.
   */
  private int book_id, type;//type区分显示全部评价还是前10条评论
  private static final String COMMENT_TYPE = "comment_type";
  private static final String BOOK_ID = "book_id";
  private static final String TYPE = "type";
  private final int DELETE = 0, SET_TOP = 1;
  private List<BookCommentBean> list = new ArrayList<>();
  /**
   * A firstTime of 0 means start from the newest comment, and the next successful response then
   * clears the list. lastTime is the cursor the most recent request was sent with.
   */
  private long firstTime = 0, lastTime = 0;

  public CommentListFragment() {
  }

  public static CommentListFragment newInstance(int comment_type, int type, int book_id,
      GetCommentDataResult getDataResult) {
    CommentListFragment.getDataResult = getDataResult;
    CommentListFragment fragment = new CommentListFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(COMMENT_TYPE, comment_type);
    bundle.putInt(BOOK_ID, book_id);
    bundle.putInt(TYPE, type);
    fragment.setArguments(bundle);
    return fragment;
  }

  public static CommentListFragment newInstance(int comment_type, int book_id,
      GetCommentDataResult getDataResult) {
    CommentListFragment.getDataResult = getDataResult;
    CommentListFragment fragment = new CommentListFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(COMMENT_TYPE, comment_type);
    bundle.putInt(BOOK_ID, book_id);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_comment_list;
  }

  @Override
  public void configViews() {
    if (getArguments() != null) {
      comment_type = getArguments().getInt(COMMENT_TYPE);
      book_id = getArguments().getInt(BOOK_ID);
      // The default of 0 covers the three-argument newInstance, which never stores TYPE.
      type = getArguments().getInt(TYPE, 0);
    }
    adapter = new BookDetailCommentAdapter(getActivity(), list, type, this, comment_type);
    if (type == 0) adapter.setOnSeeMoreClickListener(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setAdapter(adapter);
    getComment();
  }

  @Override
  public void findViewId() {
    null_layout = (LinearLayout) mParentView.findViewById(R.id.null_layout);
    TextView miaoshu = (TextView) mParentView.findViewById(R.id.miaoshu);
    miaoshu.setText("暂无评论哦~");
    recyclerView = (URecyclerView) mParentView.findViewById(R.id.recyclerView);
    recyclerView.setLoadingListener(this);
  }

  @Override
  protected void lazyLoad() {

  }

  @Override
  public void onLoadMore() {
    // firstTime differs from lastTime only if the last response moved the cursor. Example: a load
    // sent with cursor T returns nothing, so firstTime stays T, equals lastTime, and noMore is
    // shown instead of another request.
    if (type == 1) {//type等于1时显示更多评论
      if (firstTime != lastTime) getComment();
      else adapter.noMore();
    }
  }

  @Override
  public void onRefresh() {
    // Resetting the cursor makes the next successful response replace the list rather than append
    // to it.
    firstTime = 0;
    getComment();
  }

  public void showNullDataView() {
    // Runs after every successful fetch, refreshes included. With comment_type 1 and fewer than 5
    // comments loaded, the host is asked to switch tab.
    if (comment_type == 1 && list.size() < 5 && getDataResult != null) {//列表数量小于5时切换tab
      getDataResult.selectTwoTab();
    }
    if (list.size() == 0) {
      null_layout.setVisibility(View.VISIBLE);
    } else {
      null_layout.setVisibility(View.GONE);
    }
  }

  //有全部评论的点击事件
  @Override
  public void setOnItemClickListener(int type) {
    if (getDataResult != null) getDataResult.seeMoreComment(type);
  }

  //删除评论
  @Override
  public void deleteComment(int position) {
    deleteOrTop(DELETE, position, false);
  }

  //将评论置顶
  @Override
  public void topComment(int position, boolean isTop) {
    deleteOrTop(SET_TOP, position, isTop);
  }

  /**
   * action is DELETE or SET_TOP. position must be a valid index into list.
   */
  private void deleteOrTop(final int action, int position, boolean isTop) {
    // The dialog is closed in onError or onComplete.
    showDialog();
    Observable<Base> observable = null;
    BookApiService service = BookApi.getInstance().service;
    // position must index into list; an invalid one throws IndexOutOfBoundsException before any
    // request is made.
    int comment_id = list.get(position).getComment_id();
    switch (action) {
      case DELETE:
        observable = service.comment_del(book_id, comment_id);
        break;
      case SET_TOP:
        // isTop is the comment's current state: a pinned comment is unpinned and an unpinned one
        // is pinned.
        if (!isTop) observable = service.comment_setTop(book_id, comment_id);
        else observable = service.comment_cancelTop(book_id, comment_id);
        break;
    }
    observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Base>() {
          @Override
          public void onSubscribe(Disposable d) {
          }

          @Override
          public void onNext(Base result) {
            if (result != null) {
              if (result.getCode() == ApiCodeEnum.SUCCESS.getValue()) {// 请求成功
                // Only a delete notifies the host. Both actions then reload from the first batch
                // so the order and pin state match the server.
                if (action == DELETE && getDataResult != null) getDataResult.deleteComm();
                onRefresh();
              } else if (!TextUtils.isEmpty(result.getMessage())) {
                ToastUtil.showSingleToast(result.getMessage());
              }
            }
          }

          @Override
          public void onError(Throwable e) {
            dismissDialog();
          }

          @Override
          public void onComplete() {
            dismissDialog();
          }
        });
  }

  private void getComment() {
    // Records the cursor this request uses so onLoadMore can later tell whether the response
    // advanced it.
    lastTime = firstTime;
    BookApi.getInstance().service
        .getBookComment(book_id, 0, comment_type, firstTime, type == 0 ? 10 : 20)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Base<List<BookCommentBean>>>() {
          @Override
          public void onSubscribe(Disposable d) {
          }

          @Override
          public void onNext(Base<List<BookCommentBean>> listBase) {
            if (listBase != null) {
              if (listBase.getCode() == ApiCodeEnum.SUCCESS.getValue()) {// 请求成功
                if (listBase.getData() != null) {
                  // The list is cleared only for a request that started at cursor 0, so load-more
                  // appends and refresh replaces.
                  if (firstTime == 0) list.clear();
                  if (listBase.getData().size() != 0) {
                    // The next request continues after the oldest comment received, taken as the
                    // last element of this batch.
                    firstTime = listBase.getData().get(listBase.getData().size() - 1)
                        .getComment_replydatetime();
                    list.addAll(listBase.getData());
                    // The response-level has_role flag is written onto the list's first item, not
                    // the new batch's, so each load-more overwrites it with the latest response's
                    // flag.
                    BookCommentBean bookCommentBean = list.get(0);
                    bookCommentBean.setHas_role(listBase.getHas_role());
                    list.set(0, bookCommentBean);
                  }
                  adapter.notifyDataSetChanged();
                } else {
                  // A null data payload, not an empty one, is what marks the end and shows the
                  // finished toast.
                  adapter.noMore();
                  ToastUtil.showSingleToast("已加载完全部");
                }
                showNullDataView();
              }
            }
          }

          @Override
          public void onError(Throwable e) {
          }

          @Override
          public void onComplete() {
          }
        });
  }

  /**
   * Implemented by the host that creates this fragment and reached only through the static
   * getDataResult.
   */
  public interface GetCommentDataResult {
    void selectTwoTab();//切换tab

    void seeMoreComment(int type);//跳转全部评论页面

    void deleteComm();
  }
}
