/*
 * Process-wide holder for callbacks the host registers so the library can call back into it later.
 * getInstance() lazily creates one shared object; the host stores each callback through its
 * setter, and library code later fetches it through the getter and invokes it. Every getter
 * returns null until its setter has run, so callers must check before invoking.
 */
package com.dormetro.booklibrary.listener;

/**
 * 保存库与宿主之间的回调。
 */
public class ListenerManager {
    private static ListenerManager instance;
    private LoginSuccess loginSuccess;
    private DismissDialog dismissDialog;
    private HuaWeiPayCallBack huaWeiPayCallBack;

    /**
     * Synchronized so two threads arriving on first use cannot create two instances.
     */
    public static synchronized ListenerManager getInstance() {
        if (instance == null) {
            instance = new ListenerManager();
        }
        return instance;
    }

    public LoginSuccess getLoginSuccess() {
        return loginSuccess;
    }

    public void setLoginSuccess(LoginSuccess loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    public DismissDialog getDismissDialog() {
        return dismissDialog;
    }

    public void setDismissDialog(DismissDialog dismissDialog) {
        this.dismissDialog = dismissDialog;
    }

    public HuaWeiPayCallBack getHuaWeiPayCallBack() {
        return huaWeiPayCallBack;
    }

    public void setHuaWeiPayCallBack(HuaWeiPayCallBack huaWeiPayCallBack) {
        this.huaWeiPayCallBack = huaWeiPayCallBack;
    }

    /**
     * 华为支付：宿主拿服务端的订单去支付
     */
    public interface HuaWeiPayCallBack {
        void info(String amount, String order_no, String private_key);
    }

    public interface DismissDialog {
        void disDialog();
    }
}
