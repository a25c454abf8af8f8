/*
 * Posts a book comment and reports the result to an observer the caller supplies, and the
 * presenter keeps no view. It remembers the subscription so detachView can cancel a request still
 * in flight.
 */
package com.dormetro.booklibrary.ui.presenter;

import android.content.Context;

import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.BasePresenter;
import com.dormetro.booklibrary.ui.view.PublishCommentView;
import com.dormetro.booklibrary.util.AppUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PublishCommentPresenter implements BasePresenter<PublishCommentView> {

    /**
     * Holds only the latest subscription. A second sendComment overwrites it, so detachView
     * cancels only the most recent request.
     */
    private Disposable mDisposable;

    @Override
    public void attachView(PublishCommentView view) {
        // do nothing
    }

    @Override
    public void detachView() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }


    /**
     * 发表评论
     *
     * @param context
     * @param novel_id
     * @param title
     * @param realPost
     * @param score
     * @param isShare
     * @param observer
     */
    public void sendComment(final Context context, int novel_id, String title, String realPost, float score, boolean isShare, Observer observer) {
        // Without network nothing is sent and the observer receives no call.
        if (AppUtil.isNetAvailable(context)) {
            // isShare is sent as 1 or 0, and the other arguments go to the service unchanged.
            BookApi.getInstance().service.addComment(novel_id, title, realPost, score,
                    6, isShare ? 1 : 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable d) {
                            mDisposable = d;
                        }
                    })
                    .subscribe(observer);
        }
    }
}
