/*
 * Builds a dimmed dialog from the dialog_edit_sex layout that enters with the bottom animation,
 * and wires only its cancel button. The constructor never shows the dialog, so callers use
 * getDialog() to reach the other views and to show it.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.dormetro.booklibrary.R;

//性别选取Dialog
public class EditDataDialog extends BaseDialog {
	public EditDataDialog(Activity context){
		initDialog(context,null, R.layout.dialog_edit_sex,0,true);
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.flags|= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		mDialog.getWindow().setWindowAnimations(R.style.bottomPopupDialog);
		mDialog.getWindow().setAttributes(lp);
		mDialog.findViewById(R.id.edit_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
	}
	public Dialog getDialog(){
		return mDialog;
	}
}
