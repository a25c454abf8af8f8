/*
 * Wraps one Snackbar so calls can be chained. Custom creates the Snackbar, the instance methods
 * change its view and return this, and show displays it. Nothing appears until show is called.
 */
package com.dormetro.booklibrary.util;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Snackbar 链式封装：SnackbarUtils.Custom(parent, text, ms).addView(v, 0).alpha(0.9f).gravityFrameLayout(Gravity.TOP).show()
 */
public class SnackbarUtils {

    private final Snackbar snackbar;

    private SnackbarUtils(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    /**
     * 自定义显示时长（毫秒）
     */
    public static SnackbarUtils Custom(View parent, String text, int duration) {
        // The Snackbar is created as indefinite and then given the custom duration in
        // milliseconds; null text becomes empty.
        Snackbar snackbar = Snackbar.make(parent, text == null ? "" : text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setDuration(duration);
        return new SnackbarUtils(snackbar);
    }

    /**
     * 往 Snackbar 的布局里加一个 View
     */
    public SnackbarUtils addView(View view, int index) {
        View layout = snackbar.getView();
        // Only a ViewGroup can take children; otherwise the view is silently left out. Index 0
        // places it before the Snackbar's own content.
        if (layout instanceof ViewGroup) {
            ((ViewGroup) layout).addView(view, index);
        }
        return this;
    }

    public SnackbarUtils alpha(float alpha) {
        snackbar.getView().setAlpha(alpha);
        return this;
    }

    /**
     * 父布局是 FrameLayout / CoordinatorLayout 时设置 Snackbar 的位置
     */
    public SnackbarUtils gravityFrameLayout(int gravity) {
        View layout = snackbar.getView();
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Gravity is applied only for FrameLayout or CoordinatorLayout params, and any other
        // parent keeps the default position. setLayoutParams is called again so that the change
        // triggers a new layout.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
            layout.setLayoutParams(params);
        } else if (params instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) params).gravity = gravity;
            layout.setLayoutParams(params);
        }
        return this;
    }

    public void show() {
        snackbar.show();
    }
}
