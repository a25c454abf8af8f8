/*
 * Displays a dimmed confirmation dialog over BrowseRecordActivity that enters with the
 * bottomPopupDialog animation. Tapping clear calls the activity's clearList and then closes the
 * dialog; tapping cancel only closes it. The constructor builds and shows the dialog at once, so
 * creating an instance is enough to display it.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.ui.activity.BrowseRecordActivity;

//清空历史记录 dialog
public class ClearHistoryDialog extends BaseDialog {
    private BrowseRecordActivity context;
    private TextView clear,cancel;

    public ClearHistoryDialog(BrowseRecordActivity context){
        this.context=context;
        init();
    }

    public void init() {
        initDialog(context,null,R.layout.clear_history_dialog_layout,1,true);
        // The window attributes are read, edited and written back, so the dim flag and the 0.15
        // amount take effect only through the setAttributes call below.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.flags|= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = (float)0.15;
        mDialog.getWindow().setWindowAnimations(R.style.bottomPopupDialog);
        mDialog.getWindow().setAttributes(lp);
        show();
        clear= (TextView) mDialog.findViewById(R.id.clear);
        cancel= (TextView) mDialog.findViewById(R.id.cancel);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.clearList();
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        // Acts only while the dialog is showing, so a second dismiss call does nothing.
        if(mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    @Override
    public void show() {
        mDialog.show();
    }
}
