/*
 * Sends a like or unlike request for one book review and reports the result. Both public methods
 * check login through AppUtil.isLogin and then hand their observable to send. send checks
 * connectivity, runs the request on the io scheduler and handles the reply on the main thread.
 * Only a success code posts a MyCommentSupportBean carrying the row position and the new like
 * state. Every other outcome ends in a toast or a token reset, so listeners see events only for
 * changes the server accepted.
 */
package com.dormetro.booklibrary.util;

import android.app.Activity;

import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.MyCommentSupportBean;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 书评点赞 / 取消点赞。成功后发 MyCommentSupportBean（pos + 是否点赞），由列表页更新那一行
 */
public class BookCommentSupportUtils {

    /**
     * Used for the login and network checks.
     */
    private Activity context;

    public BookCommentSupportUtils(Activity context) {
        this.context = context;
    }

    /**
     * 点赞
     */
    public void commentSupport(int bookId, int commentId, int pos) {
        if (AppUtil.isLogin(context)) {
            send(BookApi.getInstance().service.comment_support(bookId, commentId), true, pos);
        }
    }

    /**
     * 取消点赞
     */
    public void cancelCommentSupport(int bookId, int commentId, int pos) {
        if (AppUtil.isLogin(context)) {
            send(BookApi.getInstance().service.comment_cancelSupport(bookId, commentId), false, pos);
        }
    }

    /**
     * isSupport picks the messages and the value put into the event; pos is passed back unchanged
     * so the receiver can find its row.
     */
    private void send(Observable<Base> observable, final boolean isSupport, final int pos) {
        // Returns before subscribing, so nothing is sent while offline.
        if (!NetworkUtil.isAvailable(context)) {
            ToastUtil.showToast("网络不可用，请稍后再试");
            return;
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Base base) {
                        int code = base.getCode();
                        if (code == ApiCodeEnum.SUCCESS.getValue()) {
                            MyCommentSupportBean bean = new MyCommentSupportBean();
                            bean.setSupport(isSupport);
                            bean.setPos(pos);
                            EventBus.getDefault().post(bean);
                        } else if (code == ApiCodeEnum.EVER.getValue()) {
                            // The EVER code gets a message matched to the direction: already liked
                            // for a like, not yet liked for an unlike.
                            ToastUtil.showToast(isSupport ? "您已经点过赞了" : "您还没有点赞");
                        } else if (code == ApiCodeEnum.NOLOGIN.getValue()) {
                            // The token is cleared first, so the following isLogin call sees a
                            // logged-out state; its return value is not used.
                            AppUtil.clearToken();
                            AppUtil.isLogin(context);
                        } else {
                            ToastUtil.showToast(isSupport ? "点赞失败" : "取消点赞失败");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtil.showToast(isSupport ? "点赞失败" : "取消点赞失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
