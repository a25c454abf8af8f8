/*
 * Shows one kind of received notification, chosen by an int type (0 to 4) passed through
 * newInstance, as a paged list with pull-to-refresh and load-more. A refresh resets the page
 * counters, and getNewsList sends the request for that type. Every fetch callback appends to the
 * shared list, advances page, refreshes the adapter and toggles the empty-state layout. Each
 * successful response is also posted on EventBus with this type's unread counter zeroed. Replies
 * typed into CommentDialog go through toComment, sendBtn, and then either a square comment call or
 * a book reply call, chosen by SQUARE_OR_BOOK.
 */
package com.dormetro.booklibrary.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.base.BaseFragment;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.enumeration.RefreshNews;
import com.dormetro.booklibrary.model.BookCommentBean;
import com.dormetro.booklibrary.model.NewsBean;
import com.dormetro.booklibrary.ui.adapter.NewsAdapter;
import com.dormetro.booklibrary.ui.dialog.CommentDialog;
import com.dormetro.booklibrary.util.AppUtil;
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
 * 收到的通知
 */
public class NewsInFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        URecyclerView.LoadingListener {

    private SwipeRefreshLayout refreshLayout;
    private URecyclerView uRecyclerView;
    /**
     * Created once in setAdapter and handed to NewsAdapter; fetch callbacks clear and fill this
     * same instance, then call notifyDataSetChanged.
     */
    private List<NewsBean> list;
    private NewsAdapter adapter;

    /**
     * Next page to request; it starts at 1 and only grows after a response that has rows.
     */
    private int page = 1;
    /**
     * Highest page already requested, used by onLoadMore to avoid duplicate requests; error
     * handlers set it to page - 1.
     */
    private int lastPage = 1;
    private ImageView noDataImage;
    private TextView miaoshu;
    private LinearLayout null_layout;
    /**
     * Read from the arguments in configViews; it selects the empty-state text, the endpoint and
     * the unread counter to clear.
     */
    private int type;

    /**
     * Stores type under the "column-count" key, which is the key configViews reads back, with 0 as
     * the default when it is absent.
     */
    public static NewsInFragment newInstance(int type) {
        NewsInFragment fragment = new NewsInFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list reloads from page 1 every time the fragment becomes visible, not only the first
     * time.
     */
    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            onRefresh();
        }

    }

    private CommentDialog commentDialog;
    /**
     * In sendBtn the value 1 routes to square_addcomment, and any other value routes to
     * book_reply.
     */
    private int SQUARE_OR_BOOK = 0;//评论、回复 SQUARE_OR_BOOK不同调取接口不同
    @Override
    public int getLayoutResId() {
        return R.layout.news_fragment_in_layout;
    }

    /**
     * listener and setAdapter dereference refreshLayout and uRecyclerView, which are assigned in
     * findViewId, so that method must already have run.
     */
    @Override
    public void configViews() {
        type = getArguments().getInt("column-count", 0);
        setMiaoshu();
        listener();
        setAdapter();
        showOrHide();
    }

    @Override
    public void findViewId() {
        // Registration here is paired with unregister in onDestroyView, so onEventMainThread only
        // receives events while the view exists.
        EventBus.getDefault().register(this);
        noDataImage = mParentView.findViewById(R.id.noDataImage);
        miaoshu = mParentView.findViewById(R.id.miaoshu);
        null_layout = mParentView.findViewById(R.id.null_layout);
        refreshLayout = mParentView.findViewById(R.id.refreshLayout);
        uRecyclerView = mParentView.findViewById(R.id.uRecyclerView);
        refreshLayout.setColorSchemeResources(R.color.switch_thumb_color);
        noDataImage.setImageResource(R.mipmap.nodata_cat_img);
    }

    /**
     * A type outside 0 to 4 leaves the text as set by the layout.
     */
    private void setMiaoshu() {
        if (miaoshu != null) {
            switch (type) {
                case 0:
                    miaoshu.setText("暂时没有通知");
                    break;
                case 1:
                case 2:
                    miaoshu.setText("暂时没有评论回复");
                    break;
                case 3:
                case 4:
                    miaoshu.setText("暂时没有收到赞");
                    break;

            }
        }
    }

    @Override
    protected void lazyLoad() {

    }

    private void listener() {
        commentDialog = new CommentDialog(getActivity());
        refreshLayout.setOnRefreshListener(this);
        uRecyclerView.setLoadingListener(this);
    }

    /**
     * The null_layout view is shown when list is null or empty and hidden otherwise; it is re-run
     * after every successful fetch.
     */
    private void showOrHide() {
        if (null_layout != null) {
            if (list == null || list.size() == 0) {
                null_layout.setVisibility(View.VISIBLE);
            } else {
                null_layout.setVisibility(View.GONE);
            }
        }
    }


    private void setAdapter() {
        list = new ArrayList<>();
        // The fragment itself is passed to the adapter together with the list and type.
        adapter = new NewsAdapter(getActivity(), list, type, this);
        uRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        uRecyclerView.setAdapter(adapter);
    }

    /**
     * type: 0官方消息 1书籍评论 2广场评论回复 3书籍点赞 4广场点赞
     */
    private void getNewsList() {
        // Types 1 and 2 share one endpoint, as do 3 and 4; any other type sends no request, so the
        // list stays as it was.
        switch (type) {
            case 0:
                getMessageList();
                break;
            case 1:
            case 2:
                getCommentNotice();
                break;
            case 3:
            case 4:
                getSupportNotice();

                break;

        }
    }

    /**
     * 官方消息
     */
    private void getMessageList() {
        // The official-message endpoint takes only the page, and the type does not change the
        // request.
        BookApi.getInstance().service.user_getMessageList("json", page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<NewsBean>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Base<List<NewsBean>> bean) {
                        if (bean != null) {
                            if (bean.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                List<NewsBean> data = bean.getData();
                                // Runs before the data check, so the unread event is posted even
                                // when the page comes back empty.
                                setUnReadMessage(bean);
                                // With no rows, page stays put and lastPage already equals it. For
                                // example, after page 3 comes back empty, page and lastPage are
                                // both 3, and onLoadMore does nothing until a refresh resets them.
                                if (data == null || data.size() == 0) {
                                } else {
                                    // Clearing only when rows arrive keeps the old items on screen
                                    // until page 1 actually returns data.
                                    if (page == 1) {
                                        list.clear();
                                    }
                                    page += 1;
                                    list.addAll(data);
                                }
                                adapter.notifyDataSetChanged();
                                showOrHide();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed refresh, with page 1, leaves lastPage at 0, so the next
                        // load-more asks for page 1 again.
                        refreshLayout.setRefreshing(false);
                        lastPage = page - 1;
                        ToastUtil.showToast("加载失败");
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.setRefreshing(false);

                    }
                });

    }

    /**
     * 评论回复通知
     */
    private void getCommentNotice() {
        // Type 1 maps to request type 2 and type 2 maps to request type 1. The fetch logic after
        // this line is the same as in getMessageList.
        int commentType = (type == 1) ? 2 : 1;
        BookApi.getInstance().service.user_receiveCommentList("json", commentType, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<NewsBean>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Base<List<NewsBean>> bean) {
                        if (bean != null) {
                            if (bean.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                List<NewsBean> data = bean.getData();
                                setUnReadMessage(bean);
                                if (data == null || data.size() == 0) {
                                } else {
                                    if (page == 1) {
                                        list.clear();
                                    }
                                    page += 1;
                                    list.addAll(data);
                                }
                                adapter.notifyDataSetChanged();
                                showOrHide();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        refreshLayout.setRefreshing(false);
                        lastPage = page - 1;
                        ToastUtil.showToast("加载失败");
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.setRefreshing(false);

                    }
                });
    }

    /**
     * 点赞通知
     */
    private void getSupportNotice() {
        // Same inversion as in getCommentNotice: type 3 sends 2 and type 4 sends 1.
        int supportType = (type == 3) ? 2 : 1;
        BookApi.getInstance().service.user_receiveSupportList("json", supportType, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<NewsBean>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Base<List<NewsBean>> bean) {
                        if (bean != null) {
                            if (bean.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                List<NewsBean> data = bean.getData();
                                setUnReadMessage(bean);
                                if (data == null || data.size() == 0) {
                                } else {
                                    if (page == 1) {
                                        list.clear();
                                    }
                                    page += 1;
                                    list.addAll(data);
                                }
                                adapter.notifyDataSetChanged();
                                showOrHide();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        refreshLayout.setRefreshing(false);
                        lastPage = page - 1;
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
        // Both counters go back to 1, so onLoadMore is blocked until the page 1 response moves
        // page to 2.
        page = 1;
        lastPage = 1;
        getNewsList();

    }

    @Override
    public void onLoadMore() {
        // This stops the same page from being requested twice. For example, with page 3 and
        // lastPage 2, one request for page 3 goes out and lastPage becomes 3. Further calls do
        // nothing until that request returns rows and moves page to 4, or fails and puts lastPage
        // back to 2.
        if (page > lastPage) {
            lastPage = page;
            getNewsList();
        }
    }

    public void toComment(String userName, int user_id, int book_id, int comment_id, int commentType) {
        // The reply route is kept in a field because the dialog callbacks reach sendBtn without
        // it.
        SQUARE_OR_BOOK = commentType;
        if (commentDialog != null) {
            commentDialog.show();
            commentDialog.setUserName("回复@" + userName);
            // Each call installs new listeners that capture this call's user, book and comment
            // ids, so a send always targets the most recently chosen item.
            commentDialog.getSendText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendBtn(commentDialog.getContent(), user_id, book_id, comment_id);

                }
            });
            commentDialog.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendBtn(commentDialog.getContent(), user_id, book_id, comment_id);
                    }
                    // Returning true consumes every editor action, not only IME_ACTION_SEND.
                    return true;
                }
            });

        }
    }

    public void sendBtn(String content, int replyUserId, int book_id, int comment_id) {
        // When the user is not logged in nothing happens and no message is shown.
        if (AppUtil.isLogin(getActivity())) {
            // Empty content shows a toast and leaves the dialog open with its text.
            if (content.isEmpty()) {
                ToastUtil.showToast("请输入内容");
            } else {
                // The dialog is cleared and closed before the request starts, so a failure does
                // not bring back the typed text.
                commentDialog.clearText();
                commentDialog.dismiss();
                if (SQUARE_OR_BOOK == 1) {
                    toCommentHttp(content, replyUserId, comment_id);
                } else {
                    toBookCommentReply(content, replyUserId, book_id, comment_id);
                }
            }
        }
    }

    /**
     * 评论广场最新评论
     */
    public void toCommentHttp(String content, int replyUserId, int comment_id) {
        // Shows the progress dialog, which is dismissed in onComplete or onError.
        Log.d("newToCommentHttp", "content===" + content + "===replyUserId===" + replyUserId + "===comment_id===" + comment_id);
        showDialog();
        // The square id comes from the static NewsAdapter.squareid at call time rather than from a
        // parameter.
        BookApi.getInstance().service.square_addcomment(content, NewsAdapter.squareid, comment_id, replyUserId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Base result) {
                        int resultCode = result.getCode();
                        // Result codes other than SUCCESS and FAILURE show no message.
                        if (resultCode == ApiCodeEnum.SUCCESS.getValue()) {
                            ToastUtil.showToast("评论成功");
                        } else if (resultCode == ApiCodeEnum.FAILURE.getValue()) {
                            ToastUtil.showToast("评论失败");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dismissDialog();
                        ToastUtil.showToast("评论失败");
                    }

                    @Override
                    public void onComplete() {
                        // The progress dialog is dismissed in onComplete and in onError.
                        dismissDialog();

                    }
                });
    }

    /**
     * 书籍回复
     *
     * @param content
     * @param book_id
     * @param comment_id
     */
    private void toBookCommentReply(String content, int replyUserId, int book_id, int comment_id) {
        // Sends the book id, comment id and content, shows no progress dialog, and reports failure
        // for any non-success code.
        BookApi.getInstance().service.book_reply(book_id, comment_id, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<BookCommentBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Base<List<BookCommentBean>> listBase) {
                        if (listBase != null) {
                            if (listBase.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                ToastUtil.showToast("评论成功");
                            } else {
                                ToastUtil.showToast("评论失败");

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast("评论失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // type: 0官方消息 1书籍评论 2广场评论回复 3书籍点赞 4广场点赞
    private void setUnReadMessage(Base base) {
        // Types 1 to 4 each zero one unread counter on the response object; type 0 zeroes none but
        // still posts the object.
        if (base != null) {
            switch (type) {
                case 1:
                    base.setUnread_novel_comment_num(0);
                    break;
                case 2:
                    base.setUnread_square_comment_num(0);
                    break;
                case 3:
                    base.setUnread_novel_support_num(0);
                    break;
                case 4:
                    base.setUnread_square_support_num(0);
                    break;
            }
            // Subscribers receive the same Base instance that carried the list data, with this
            // type's counter set to 0.
            EventBus.getDefault().post(base);
        }
    }

    /**
     * Delivered on the main thread by EventBus; a REFRESH_NEWS event reloads from page 1, with the
     * same reset as onRefresh.
     */
    public void onEventMainThread(RefreshNews refreshNews) {
        if (refreshNews == RefreshNews.REFRESH_NEWS) {
            page = 1;
            lastPage = 1;
            getNewsList();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the subscription made in findViewId, so events posted after the view is gone do
        // not reach this fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 官方通知已读
     */
    public void user_readMsg(String messageId) {
        Log.d("user_readMsg", "-------------" + messageId + "------------");
        // Sends the message id with the "json" format argument; an error or a non-success code is
        // ignored without a message.
        BookApi.getInstance().service.user_readMsg(messageId, "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Base result) {
                        if (result != null) {
                            if (result.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                // After a successful mark-as-read, the official message list is
                                // reloaded from page 1, as a pull-to-refresh does.
                                onRefresh();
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
}
