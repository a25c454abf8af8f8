/*
 * Sends the sign-in page's three requests (fetch sign-in info, sign in, switch the reminder) and
 * hands results to listeners through the default EventBus. Each method returns at once when
 * AppUtil.isLogin reports no login, subscribes on the io scheduler and handles replies on the main
 * thread. Successful replies post SignBean, SignEnum.SIGN_ENUM or SetNoticeBean. Failures show a
 * toast that prefers the server's message over a built-in default. A failed sign-in calls
 * getSignInfo again, so the page receives fresh info whenever that follow-up request succeeds.
 */
package com.dormetro.booklibrary.util;

import android.app.Activity;
import android.text.TextUtils;

import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.enumeration.SignEnum;
import com.dormetro.booklibrary.model.SetNoticeBean;
import com.dormetro.booklibrary.model.SignBean;

import de.greenrobot.event.EventBus;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 签到页的请求，结果用 EventBus 发给 SignActivity：
 * 签到信息 -> SignBean，签到成功 -> SignEnum.SIGN_ENUM，设置提醒成功 -> SetNoticeBean
 */
public class SignInUtil {

    /**
     * Used only for the login checks.
     */
    private Activity activity;

    public SignInUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 签到信息（连续天数、本周每天的奖励）
     */
    public void getSignInfo() {
        if (!AppUtil.isLogin(activity)) {
            return;
        }
        BookApi.getInstance().service.user_signInfo("json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<SignBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Base<SignBean> signBeanBase) {
                        // A success code with null data counts as a failure, so subscribers never
                        // receive a null SignBean.
                        if (signBeanBase.getCode() == ApiCodeEnum.SUCCESS.getValue() && signBeanBase.getData() != null) {
                            EventBus.getDefault().post(signBeanBase.getData());
                        } else {
                            // A non-empty server message is shown as it is; a null or blank one
                            // falls back to the fixed failure text.
                            showMessage(signBeanBase.getMessage(), "获取签到信息失败");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtil.showToast("获取签到信息失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 签到。失败时重新拉签到信息，SignActivity 收到 SignBean 后会关掉加载框
     */
    public void toSign() {
        if (!AppUtil.isLogin(activity)) {
            return;
        }
        BookApi.getInstance().service.user_sign("json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Base base) {
                        if (base.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                            // The event is a bare enum with no data; updated streak or reward
                            // figures arrive only through a later getSignInfo.
                            EventBus.getDefault().post(SignEnum.SIGN_ENUM);
                        } else {
                            // For EVER the default text says the user has already signed in today;
                            // a non-empty server message still takes precedence.
                            showMessage(base.getMessage(), base.getCode() == ApiCodeEnum.EVER.getValue() ? "今日已签到,明天再来吧" : "签到失败");
                            // Both failure paths fetch the info again, so the page gets a current
                            // SignBean whether the server refused or the connection failed.
                            getSignInfo();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtil.showToast("签到失败");
                        // The same refetch runs after a transport error, once the toast has been
                        // shown.
                        getSignInfo();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 签到提醒 1开 0关。成功后发 SetNoticeBean，再刷新用户信息（user_sign 跟上服务端）
     */
    public void setNotice(int notice) {
        if (!AppUtil.isLogin(activity)) {
            return;
        }
        // notice is sent as given; per the method doc 1 means on and 0 off, and no other value is
        // filtered out.
        BookApi.getInstance().service.user_signNotice("json", notice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<SetNoticeBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Base<SetNoticeBean> noticeBeanBase) {
                        if (noticeBeanBase.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                            SetNoticeBean bean = noticeBeanBase.getData();
                            // A success with null data still posts an empty SetNoticeBean, so
                            // listeners hear about every successful change.
                            EventBus.getDefault().post(bean != null ? bean : new SetNoticeBean());
                            // Type 0 asks Util.getUserInfo for a plain refresh, which posts
                            // UP_DATA_USER_INFO once the new user is saved.
                            Util.getUserInfo(0);
                        } else {
                            showMessage(noticeBeanBase.getMessage(), "设置失败");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtil.showToast("设置失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one falls back to def.
     */
    private void showMessage(String message, String def) {
        ToastUtil.showToast(TextUtils.isEmpty(message) ? def : message);
    }
}
