package net.dralatix.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

/**
 * 对话框基类：initDialog 用布局建好 mDialog；mode 0 居中，1 底部。
 */
public class BaseDialog {
    protected Dialog mDialog;

    public void initDialog(Activity context, final DialogTouchListener listener, int layoutResId, int mode, boolean noTitle) {
        mDialog = new Dialog(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (listener != null) listener.touchHandle(event);
                return super.onTouchEvent(event);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (listener != null && listener.keyHandle(keyCode, event)) return true;
                return super.onKeyDown(keyCode, event);
            }
        };
        if (noTitle) mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layoutResId);
        mDialog.getWindow().setGravity(mode == 1 ? Gravity.BOTTOM : Gravity.CENTER);
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
