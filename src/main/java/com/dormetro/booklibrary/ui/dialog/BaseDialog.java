/*
 * Wraps one android.app.Dialog built from a layout: a subclass calls initDialog first, and show
 * and dismiss then act on the mDialog it created. An optional listener sees every touch and may
 * consume key presses before the dialog's default handling. Mode 1 pins the window to the bottom
 * at full width; any other mode centres it.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import net.dralatix.reader.dialog.DialogTouchListener;

/**
 * 对话框基类：initDialog 用布局建好 mDialog；mode 0 居中，1 底部（铺满宽度）。
 */
public class BaseDialog {
    protected Dialog mDialog;

    /**
     * Builds mDialog from layoutResId; it is not shown yet. listener may be null (every caller
     * passes null). noTitle drops the dialog's title area.
     */
    public void initDialog(Activity context, final DialogTouchListener listener, int layoutResId, int mode, boolean noTitle) {
        mDialog = new Dialog(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // The listener's result is not used for touches, so the event always reaches the
                // dialog's own handling as well.
                if (listener != null) listener.touchHandle(event);
                return super.onTouchEvent(event);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // A true from keyHandle consumes the key, so the dialog's default handling, such
                // as closing on Back, does not run.
                if (listener != null && listener.keyHandle(keyCode, event)) return true;
                return super.onKeyDown(keyCode, event);
            }
        };
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        if (noTitle) mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layoutResId);
        Window window = mDialog.getWindow();
        if (mode == 1) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            window.setGravity(Gravity.CENTER);
        }
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        // The guard makes a second dismiss, or one before show, do nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
