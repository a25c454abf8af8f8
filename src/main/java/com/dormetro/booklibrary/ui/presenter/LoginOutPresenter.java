/*
 * Tells the server the user is logging out and hands the reply to the attached LoginOutView, which
 * clears the local login. attachView should run before loginOut, because the network check and the
 * progress dialog only happen while a view is attached. Without a view the request still goes out,
 * and the local login is cleared directly when the reply arrives.
 */
package com.dormetro.booklibrary.ui.presenter;

import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.base.BasePresenter;
import com.dormetro.booklibrary.ui.view.LoginOutView;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 退出登录：先通知服务端，再由界面 setData 里调用 AppUtil.loginOut() 清掉本地登录。
 */
public class LoginOutPresenter implements BasePresenter<LoginOutView> {

    /**
     * Set by attachView and cleared by detachView. Every callback checks it for null, because the
     * reply can arrive after the screen is gone.
     */
    private LoginOutView mView;

    @Override
    public void attachView(LoginOutView view) {
        mView = view;
    }

    @Override
    public void detachView() {
        // 请求不取消，返回后本地照样退出（见 onNext）
        mView = null;
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        // The network check needs a context, so it runs only while a view is attached.
        if (mView != null && !AppUtil.isNetAvailable(mView.getMyContext())) {
            ToastUtil.showToast("网络不可用，请稍后再试");
            return;
        }
        if (mView != null) {
            mView.showNetWorkProgress();
        }
        BookApi.getInstance().service.user_logout("json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<Void>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Base<Void> voidBase) {
                        if (mView != null) {
                            mView.disMissProgress();
                            // setData gets the reply whatever its code; the view decides what to
                            // do with it.
                            mView.setData(voidBase);
                        } else {
                            // 界面已关，直接清本地登录
                            AppUtil.loginOut();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure nothing local is cleared, so the user stays logged in. With
                        // no view attached, the error is not reported anywhere.
                        if (mView != null) {
                            mView.disMissProgress();
                            mView.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
