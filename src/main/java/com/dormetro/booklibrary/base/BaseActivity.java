/*
 * Gives every screen a title-less window and runs four setup hooks in a fixed order. Each creation
 * records the screen size in static fields. It owns one reusable loading dialog that can be shown
 * or dismissed any number of times and is closed in onDestroy.
 */
package com.dormetro.booklibrary.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;

import com.dormetro.booklibrary.R;

/**
 * 界面基类：无标题栏，布局来自 getLayoutResId()，之后依次调用 findViewId()、initData()、configViews()。
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Screen size in px, written by every BaseActivity's onCreate. Read by dialogs and adapters, so
     * it stays 0 until the first such activity is created.
     */
    public static int deviceWidth;
    /**
     * Follows the same rule as deviceWidth, and each newly created activity overwrites both
     * fields. For example, after a rotation recreates the activity they hold the new orientation's
     * values.
     */
    public static int deviceHeight;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set; AppCompat throws if this
        // comes after setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        deviceWidth = dm.widthPixels;
        deviceHeight = dm.heightPixels;
        // A hook that throws is only printed; the screen stays up with what was built so far.
        try {
            setContentView(getLayoutResId());
            findViewId();
            initData();
            configViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract int getLayoutResId() throws Exception;

    public abstract void findViewId() throws Exception;

    public abstract void initData() throws Exception;

    public abstract void configViews() throws Exception;

    /**
     * 显示加载框
     */
    public void showDialog() {
        // A finishing activity's window is going away, so the call is ignored rather than showing
        // a dialog on it.
        if (isFinishing()) {
            return;
        }
        // One Dialog per activity, built on first use and then reused, so repeated calls never
        // stack windows.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loading_dialog_layout);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Several callers share this one dialog, so a single dismissDialog closes it for all of
        // them.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 关闭加载框
     */
    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // A request that ends after the screen closed must not leave its window behind.
        dismissDialog();
        super.onDestroy();
    }
}
