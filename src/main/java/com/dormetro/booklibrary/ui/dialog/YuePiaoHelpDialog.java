/*
 * Centred, titleless help dialog that shows itself as soon as it is constructed and closes when
 * its close view is tapped.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.dormetro.booklibrary.R;

/**
 * 月票说明：建好即显示，点“我知道了”关闭
 */
public class YuePiaoHelpDialog extends BaseDialog {

    public YuePiaoHelpDialog(Activity activity) {
        initDialog(activity, null, R.layout.yuepiao_help_layout, 0, true);
        mDialog.findViewById(R.id.yuepiao_help_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }
}
