/*
 * Fetches book-store sections from BookApi and passes each non-empty result list to a
 * NewBookStoreAdapter. Each list is tagged with a section number, 1 to 4 for the fixed sections or
 * the caller's type for widgets, so the adapter knows which block it fills. Requests are only sent
 * when NetworkUtil.isAvailable reports true for the stored context. The paged calls read the
 * shared page and sex fields, so setPageAndSex should run first. When a later page comes back
 * empty, the method rewinds page to 1, calls itself again and sets one of the adapter's static pg
 * counters to 2; errors and non-success codes produce no feedback.
 */
package com.dormetro.booklibrary.util;

import android.app.Activity;
import android.content.Context;

import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.QuickNewsBean;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.adapter.NewBookStoreAdapter;
import com.dormetro.booklibrary.ui.adapter.NewChangeBookStoreAdapter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ChangeDataUtils {
    /**
     * Only read for the network-availability check that guards every request.
     */
    private Context context;
    /**
     * Receives every result; it is null when the NewChangeBookStoreAdapter constructor was used,
     * which is why each handler checks it before calling notifyItem.
     */
    private NewBookStoreAdapter adapter;
    private NewChangeBookStoreAdapter changeBookStoreAdapter;

    /**
     * One page number shared by all section methods, so a rewind in one handler also changes what
     * the next call to any other method sends: if book_finish resets page 3 to 1, a following
     * book_news sends page 1.
     */
    private int page;
    /**
     * Page size sent by book_finish, book_freenew, book_news and book_widget; book_recommand and
     * book_newsReport do not send it.
     */
    private final int count = 4;// 默认为4
    /**
     * Sent unchanged with every request except book_newsReport.
     */
    private int sex;

    public ChangeDataUtils(Activity ctx, NewBookStoreAdapter adapter) {
        this.context = ctx;
        this.adapter = adapter;
    }

    public ChangeDataUtils(Activity ctx, NewChangeBookStoreAdapter changeBookStoreAdapter) {
        context = ctx;
        this.changeBookStoreAdapter = changeBookStoreAdapter;
    }

    /**
     * Until this runs both fields are 0, and with page 0 or 1 the empty-page rewind in the
     * handlers never triggers.
     */
    public void setPageAndSex(int page, int sex) {
        this.page = page;
        this.sex = sex;
    }

    /**
     * Loads the recommended section, delivered to the adapter as section 1.
     */
    public void book_recommand() {
        if (NetworkUtil.isAvailable(context)) {
            // subscribeOn(Schedulers.io()) runs the HTTP call off the main thread and
            // observeOn(mainThread) returns onNext to it, which the adapter update needs because
            // views may only be touched from the UI thread.
            BookApi.getInstance().service.book_recommand("json", page, sex).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<BookDetailResponse>>>() {
                        // The Disposable is not stored, so nothing in this class can cancel a
                        // request once started.
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull Base<List<BookDetailResponse>> bookStoreResponse) {
                            if (bookStoreResponse != null) {
                                // Any code other than success falls through silently and the
                                // adapter keeps what it already shows.
                                if (bookStoreResponse.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    if (bookStoreResponse.getData() != null && bookStoreResponse.getData().size() != 0) {
                                        if (adapter != null) {
                                            adapter.notifyItem(bookStoreResponse.getData(), 1);
                                        }
                                    } else {// 如果当前页没有数据，直接将页数重制为1，并刷新
                                        // The else branch is reached for both a null and an empty
                                        // list, but only an empty list past page 1 rewinds.
                                        // Because the retry uses page 1, it cannot trigger another
                                        // rewind. Example: page 4 returns [] → page = 1,
                                        // book_recommand() requests page 1, pg1 = 2.
                                        if (page > 1) {
                                            if (bookStoreResponse.getData() != null && bookStoreResponse.getData().size() == 0) {
                                                page = 1;
                                                // The new request is asynchronous, so the pg1
                                                // assignment below runs before its response arrives.
                                                book_recommand();
                                                if (adapter != null) {
                                                    // pg1 is static, so it is shared by every
                                                    // NewBookStoreAdapter instance; the instance null
                                                    // check only decides whether it gets written.
                                                    NewBookStoreAdapter.pg1 = 2;
                                                }
                                                return;
                                            }

                                        }
                                    }
                                }
                            }

                        }

                        // A failed request leaves page and the adapter unchanged.
                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }

    /**
     * Same flow as book_recommand for section 2, with the page size from count and pg2 set on
     * rewind.
     */
    public void book_finish() {
        if (NetworkUtil.isAvailable(context)) {
            BookApi.getInstance().service.book_finish("json", page, sex, count).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<BookDetailResponse>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Base<List<BookDetailResponse>> bookStoreResponse) {
                            if (bookStoreResponse != null) {
                                if (bookStoreResponse.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    if (bookStoreResponse.getData() != null && bookStoreResponse.getData().size() != 0) {
                                        if (adapter != null) {
                                            adapter.notifyItem(bookStoreResponse.getData(), 2);
                                        }
                                    } else {// 如果当前页没有数据，直接将页数重制为1，并刷新
                                        if (page > 1) {
                                            if (bookStoreResponse.getData() != null && bookStoreResponse.getData().size() == 0) {
                                                page = 1;
                                                book_finish();
                                                if (adapter != null) {
                                                    NewBookStoreAdapter.pg2 = 2;
                                                }
                                                return;
                                            }
                                        }
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }

    /**
     * Same flow for section 3, with the page size from count and pg3 set on rewind.
     */
    public void book_freenew() {
        if (NetworkUtil.isAvailable(context)) {
            BookApi.getInstance().service.book_freenew("json", page, sex, count).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<BookDetailResponse>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Base<List<BookDetailResponse>> bookStoreResponse) {
                            if (bookStoreResponse != null) {
                                if (bookStoreResponse.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    if (bookStoreResponse.getData() != null && bookStoreResponse.getData().size() != 0) {
                                        if (adapter != null) {
                                            adapter.notifyItem(bookStoreResponse.getData(), 3);
                                        }
                                    } else {// 如果当前页没有数据，直接将页数重制为1，并刷新
                                        if (page > 1) {
                                            if (bookStoreResponse.getData() != null && bookStoreResponse.getData().size() == 0) {
                                                page = 1;
                                                book_freenew();
                                                if (adapter != null) {
                                                    NewBookStoreAdapter.pg3 = 2;
                                                }
                                                return;
                                            }

                                        }
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }

    /**
     * Same flow for section 4, with the page size from count and pg4 set on rewind.
     */
    public void book_news() {
        if (NetworkUtil.isAvailable(context)) {
            BookApi.getInstance().service.book_news("json", page, sex, count).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<BookDetailResponse>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Base<List<BookDetailResponse>> bookStoreResponse) {
                            if (bookStoreResponse != null) {
                                if (bookStoreResponse.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    if (bookStoreResponse.getData() != null && bookStoreResponse.getData().size() != 0) {
                                        if (adapter != null) {
                                            adapter.notifyItem(bookStoreResponse.getData(), 4);
                                        }
                                    } else {// 如果当前页没有数据，直接将页数重制为1，并刷新
                                        if (page > 1) {
                                            if (bookStoreResponse.getData() != null && bookStoreResponse.getData().size() == 0) {
                                                page = 1;
                                                book_news();
                                                if (adapter != null) {
                                                    NewBookStoreAdapter.pg4 = 2;
                                                }
                                                return;
                                            }
                                        }
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }

    /**
     * type is sent with the request and is also the section number given to notifyItem, so it must
     * match a section value the adapter handles.
     */
    public void book_widget(int type) {
        if (NetworkUtil.isAvailable(context)) {
            BookApi.getInstance().service.book_widget("json", page, type, sex, count).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<BookDetailResponse>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Base<List<BookDetailResponse>> bookStoreResponse) {
                            if (bookStoreResponse != null) {
                                if (bookStoreResponse.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    if (bookStoreResponse.getData() != null && bookStoreResponse.getData().size() != 0) {
                                        if (adapter != null) {
                                            adapter.notifyItem(bookStoreResponse.getData(), type);
                                        }
                                    } else {// 如果当前页没有数据，直接将页数重制为1，并刷新
                                        if (page > 1) {
                                            if (bookStoreResponse.getData() != null && bookStoreResponse.getData().size() == 0) {
                                                page = 1;
                                                book_widget(type);
                                                if (adapter != null) {
                                                    // Counters map out of order: 10→pg6, 11→pg8, 12→pg5,
                                                    // 13→pg7; any other type still rewinds page and
                                                    // re-requests but sets no counter.
                                                    switch (type) {
                                                        case 10:
                                                            NewBookStoreAdapter.pg6 = 2;
                                                            break;
                                                        case 11:
                                                            NewBookStoreAdapter.pg8 = 2;
                                                            break;
                                                        case 12:
                                                            NewBookStoreAdapter.pg5 = 2;
                                                            break;
                                                        case 13:
                                                            NewBookStoreAdapter.pg7 = 2;
                                                            break;
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }

    /**
     * Fetches quick-news items with no page or sex; a non-empty list goes to the one-argument
     * notifyItem overload, and an empty one is ignored since there is no page to rewind.
     */
    public void book_newsReport() {
        if (NetworkUtil.isAvailable(context)) {
            BookApi.getInstance().service.book_newsReport("json")
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<QuickNewsBean>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Base<List<QuickNewsBean>> quickBean) {
                            if (quickBean != null) {
                                if (quickBean.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    if (quickBean.getData() != null && quickBean.getData().size() != 0) {
                                        // Without braces only the notifyItem call is conditional,
                                        // which is all this branch holds.
                                        if (adapter != null)
                                            adapter.notifyItem(quickBean.getData());
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }
}
