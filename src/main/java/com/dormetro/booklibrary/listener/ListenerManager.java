package com.dormetro.booklibrary.listener;

/**
 * 保存库与宿主之间的回调。
 */
public class ListenerManager {
    private static ListenerManager instance;
    private LoginSuccess loginSuccess;
    private DismissDialog dismissDialog;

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

    public interface DismissDialog {
        void disDialog();
    }
}
