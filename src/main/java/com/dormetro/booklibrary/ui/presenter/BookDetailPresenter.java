/*
 * Loads book details, comments, rank lists and the catalog for a detail screen and hands the
 * results to the view held in mView. Each request runs on the RxJava io scheduler and delivers on
 * the main thread. The callbacks check mView before use, so responses that arrive after detachView
 * clears it are not passed to a view. Each method does nothing when the network is unavailable,
 * with no callback to the view. The static book_support works without mView and reports back
 * through the given activity instead.
 */
package com.dormetro.booklibrary.ui.presenter;

import android.text.TextUtils;
import android.widget.TextView;

import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.api.BookApiService;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.base.BasePresenter;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.BookCommentBean;
import com.dormetro.booklibrary.model.FansBean;
import com.dormetro.booklibrary.model.response.BookChapterResponse;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.activity.BookDetailActivity;
import com.dormetro.booklibrary.ui.view.CallBackDetailData;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BookDetailPresenter implements BasePresenter<CallBackDetailData> {
    private CallBackDetailData mView;

    /**
     * Stores the view at construction, so a later attachView keeps this first view rather than
     * replacing it.
     */
    public BookDetailPresenter(CallBackDetailData view) {
        if (mView == null) {
            mView = view;
        }
    }

    @Override
    public void attachView(CallBackDetailData view) {
        // A second attach while a view is held is ignored, so detachView must run first for a new
        // view to take over.
        if (mView == null) {
            mView = view;
        }
    }

    @Override
    public void detachView() {
        // Clearing the view makes later callbacks skip their UI work, but requests already running
        // are not disposed and still complete.
        mView = null;
    }

    /**
     * 获取小说详情
     *
     * @param bookId
     */
    public void getBookDetail(int bookId) {
        // Shows the loading indicator by default.
        getBookDetail(bookId, true);
    }


    /**
     * 获取小说详情
     *
     * @param bookId
     * @param isShowLoading
     */
    public void getBookDetail(int bookId, boolean isShowLoading) {
        if (mView != null && AppUtil.isNetAvailable(mView.getMyContext())) {
            if (isShowLoading) {
                // The indicator shown here is dismissed in onComplete. On failure only
                // mView.onError is called, so hiding it then is up to the view.
                mView.showNetWorkProgress();
            }
            BookApi.getInstance().service.getBookDetail(bookId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<BookDetailResponse>>() {

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Base<BookDetailResponse> detailBase) {
                            // The view gets the response only when the code is success, a view is
                            // attached and data is present. Any other case, including a success
                            // that arrives after detach, shows the server message as a long toast.
                            if(detailBase.getCode() == ApiCodeEnum.SUCCESS.getValue() && mView != null && detailBase.getData() != null)
                                mView.setData(detailBase);
                            else{
                                ToastUtil.showLongToast(detailBase.getMessage());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (mView != null) {
                                mView.onError(e);
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (mView != null) {
                                mView.disMissProgress();
                            }

                        }
                    });
        }

    }


    /**
     * 获取小说评论
     *
     * @param bookId
     */
    public void getBookCommentList(int bookId, long firstTime, boolean isShowLoading) {
        if (mView != null && AppUtil.isNetAvailable(mView.getMyContext())) {
            if (isShowLoading) {
                mView.showNetWorkProgress();
            }
            BookApi.getInstance().service.getBookComment(bookId, 0, 0, firstTime, 20)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<BookCommentBean>>>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Base<List<BookCommentBean>> listBase) {
                            // A null response or a non-success code leaves the view untouched,
                            // with no toast or error callback, and progress still ends in
                            // onComplete.
                            if (listBase != null) {
                                if (listBase.getCode() == ApiCodeEnum.SUCCESS.getValue() && mView != null)
                                    mView.setCommentList(listBase.getData());
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mView != null) {
                                mView.onError(e);
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (mView != null) {
                                mView.disMissProgress();
                            }

                        }
                    });
        }

    }

    /**
     * Type 0 selects the fans ranking in getFansOrGuardRankList.
     */
    public void getFansRankList(int bookId, int page, int pagesize) {
        getFansOrGuardRankList(0, bookId, page, pagesize);
    }

    /**
     * Any type other than 0 selects the guard ranking.
     */
    public void getGuardRankList(int bookId, int page, int pagesize) {
        getFansOrGuardRankList(1, bookId, page, pagesize);

    }

    public void getFansOrGuardRankList(final int type, int bookId, int page, int pagesize) {
        if (mView != null && AppUtil.isNetAvailable(mView.getMyContext())) {
            BookApiService service = BookApi.getInstance().service;
            // Declared raw so either service call fits, and its items are then received as
            // Base<List<FansBean>> without a compile-time type check.
            Observable rankObservable;
            rankObservable = type == 0 ? service.getFansRankList(bookId, page, pagesize)
                    : service.getGuardRankList(bookId, page, pagesize);
            rankObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<FansBean>>>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Base<List<FansBean>> listBase) {
                            if (listBase.getCode() == ApiCodeEnum.SUCCESS.getValue() && mView != null) {
                                if (type == 0) {

                                } else {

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

    /**
     * 获得书籍目录
     *
     * @param bookId
     */
    public void getChapter(int bookId) {
        // Must only be called while a view is attached, since mView is used here before any null
        // check.
        if (AppUtil.isNetAvailable(mView.getMyContext())) {

            // Neither this method nor its callbacks show a progress indicator; they only dismiss
            // it, on completion or on error.
            BookApi.getInstance().service.getCatalog(bookId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<BookChapterResponse>>>() {
                        @Override
                        public void onComplete() {
                            if (mView != null) {
                                mView.disMissProgress();
                            }
                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        // Errors only dismiss progress, and the view is not told about the
                        // failure.
                        @Override
                        public void onError(Throwable e) {
                            if (mView != null) {
                                mView.disMissProgress();
                            }
                        }

                        @Override
                        public void onNext(Base<List<BookChapterResponse>> listBase) {
                            // Non-success codes are dropped without notice.
                            if (listBase.getCode() == ApiCodeEnum.SUCCESS.getValue() && mView != null)
                                mView.setBookMulu(listBase.getData());
                        }
                    });
        }
    }

    /**
     * 作品赞赏与取消赞赏
     *
     * @param novel_id
     * @param is_support
     * @param activity
     */
    public static void book_support(final int novel_id, final boolean is_support, final BookDetailActivity activity, final TextView tv_supper) {
        // Static, so it checks the network with the application context rather than with a view's
        // context.
        if (AppUtil.isNetAvailable(AppUtil.getAppContext())) {
            BookApiService service = BookApi.getInstance().service;
            // is_support true sends the support request and false sends the cancel request. The
            // same flag picks the failure toast text.
            Observable<Base> supportObservable = is_support ? service.book_support(novel_id, 0) : service.book_cancelSupport(novel_id, 0);
            supportObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base>() {

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors show a fixed failure toast and do not refresh the activity.
                            ToastUtil.showToast(is_support ? "点赞失败" : "取消点赞失败");
                        }

                        @Override
                        public void onNext(Base bean) {
                            // On success the activity reloads its details, so the displayed
                            // support state comes from the server. In both branches a non-empty
                            // server message is shown as a toast.
                            if (bean.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                if (!TextUtils.isEmpty(bean.getMessage()))
                                    ToastUtil.showToast(bean.getMessage());
                                activity.getDetailData();
                            } else {
                                if (!TextUtils.isEmpty(bean.getMessage()))
                                    ToastUtil.showToast(bean.getMessage());
                            }
                        }
                    });
        }
    }
}
