/*
 * Receives the logout reply or error from LoginOutPresenter, shows and hides the progress dialog,
 * and supplies the context for the network check.
 */
package com.dormetro.booklibrary.ui.view;

import android.content.Context;

import com.dormetro.booklibrary.base.Base;

/**
 * 退出登录回调（LoginOutPresenter -> FineSettingActivity）
 */
public interface LoginOutView {

    /**
     * 服务端已处理退出，界面负责 AppUtil.loginOut()
     */
    void setData(Base<Void> data);

    void onError(Throwable throwable);

    void showNetWorkProgress();

    void disMissProgress();

    Context getMyContext();
}
