/*
 * Confirmation dialog for cancelling a follow. It is shown during construction with a light 0.15
 * background dim and the bottom popup animation. The clear view runs the caller's listener, and
 * the cancel view dismisses the dialog.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dormetro.booklibrary.R;

/**
 * 取消关注
 */

public class CancelFollowDialog extends BaseDialog {
    private Activity context;
    private TextView clear;
    private TextView cancel;

    private View.OnClickListener listener;

    public CancelFollowDialog(Activity activity,View.OnClickListener listener) {
        this.context = activity;
        this.listener = listener;
        init();
    }

    public void init() {
        initDialog(context,null, R.layout.cancel_follow_layout, 1, true);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.15f;
        mDialog.getWindow().setWindowAnimations(R.style.bottomPopupDialog);  //添加动画
        mDialog.getWindow().setAttributes(lp);
        show();

        clear = (TextView) mDialog.findViewById(R.id.clear);
        cancel = (TextView) mDialog.findViewById(R.id.cancel);

        // This class does not dismiss the dialog on clear, so closing it after a confirm is left
        // to the listener that was passed in.
        clear.setOnClickListener(listener);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // The isShowing guard makes repeated dismiss calls do nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void show() {
        mDialog.show();
    }

}
