/*
 * Shows a one-button notice whose text is a string resource filled with time and count; the dialog
 * appears as soon as it is constructed and closes when the iKnow view is tapped.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormetro.booklibrary.R;

/**
 * 普通文本对话框 提示用户免广告剩余时间和次数
 */

public class ADHintDialog extends BaseDialog {

    private Activity context;
    private int time ;
    private int count ;
    private TextView content;
    private TextView iKnow;
    public ADHintDialog(Activity context, int time, int count) {
        this.context = context;
        this.time = time;
        this.count = count;
        // Any failure during setup is printed and swallowed, so the constructor never throws.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        initDialog(context, null, R.layout.ad_hint_dialog_layout, 0, true);
        content = (TextView) mDialog.findViewById(R.id.content);
        iKnow = (TextView) mDialog.findViewById(R.id.iKnow);
        content.setText(String.format(context.getString(R.string.no_ad_hint_content),time,count));
        iKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ADHintDialog.this.dismiss();
            }
        });
        show();
    }

    @Override
    public void dismiss() {
        // The isShowing guard makes repeated dismiss calls do nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
