/*
 * Fetches the category list and a filtered book list for a classification screen and passes each
 * result to the attached view. Both requests run on the RxJava io scheduler and deliver on the
 * main thread. They do nothing unless a view is attached and the network is available. Neither
 * method checks the response code, so the view must handle failed responses itself.
 */
package com.dormetro.booklibrary.ui.presenter;

import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.base.BasePresenter;
import com.dormetro.booklibrary.model.BookCate;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.view.ClassificationView;
import com.dormetro.booklibrary.util.AppUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ClassificationPresenter implements BasePresenter<ClassificationView> {

    /**
     * Set only through attachView, since there is no constructor taking a view, so calls made
     * before attachView do nothing.
     */
    private ClassificationView mView;


    @Override
    public void attachView(ClassificationView view) {
        // A view already held is kept, so detachView must clear it first.
        if(mView == null){
            mView = view;
        }
    }

    @Override
    public void detachView() {
        // Clearing the view stops callbacks from reaching it, but requests already running are not
        // cancelled.
        mView = null;
    }


    /**
     * 获取各种类别列表
     */
    public void getBookCateList() {
        if (mView != null && AppUtil.isNetAvailable(mView.getMyContext())) {
            BookApi.getInstance().service.book_getCateList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<BookCate>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Base<BookCate> listBase) {
                            if (mView != null) {
                                // Only the data part is passed on, whatever the response code, so
                                // the view does not see the code or the message.
                                mView.getCateList(listBase.getData());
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
                                // Neither method shows a progress indicator; they only dismiss it
                                // on completion, while errors go to mView.onError without
                                // dismissing it.
                                mView.disMissProgress();
                            }
                        }
                    });
        }
    }

    /**
     * @param page
     * @param category_id
     * @param size_range
     * @param novel_status
     * @param other
     */
    public void getBookList(int page,int category_id,int size_range,int novel_status,int other) {
        if (mView != null && AppUtil.isNetAvailable(mView.getMyContext())) {
            // The five filter values are forwarded to the service unchanged and in the same order.
            BookApi.getInstance().service.book_getBookList(page, category_id, size_range, novel_status, other)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<BookDetailResponse>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Base<List<BookDetailResponse>> listBase) {
                            if (mView != null) {
                                // The whole response, code included, is passed on so the view can
                                // judge success itself.
                                mView.setData(listBase);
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
}
