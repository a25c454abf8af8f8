/*
 * Builds and shows a non-cancelable dialog as soon as it is constructed. Its agree button calls
 * SplashActivity.showPrivacyDialog(1) when that is the host, then closes the dialog.
 */
package net.dralatix.reader.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import net.dralatix.reader.R;
import net.dralatix.reader.activity.SplashActivity;
import net.dralatix.reader.utils.SideActivityUtil;

public class PrivacyProtocolDialogThree extends BaseDialog {
	private Activity context;

	private TextView agree,xy;

	public PrivacyProtocolDialogThree(Activity context) {
		this.context = context;
		// A failure while building is only printed, so the constructor still returns even if the
		// dialog never reached show().
		try {
			init();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void init()throws Exception{
		initDialog(context, null, R.layout.privacy_protocol_three_layout,  0, true);

		agree = (TextView)mDialog.findViewById(R.id.agree);
		xy = (TextView)mDialog.findViewById(R.id.xy);

		SideActivityUtil.getSpannableTextColor(context, xy, xy.getText().toString(), "《用户协议》", "《隐私政策》", "用户协议", "隐私政策", R.color.xy_color);

		initListener();

		// Back and outside taps cannot close it, so it closes through the agree button or a direct
		// dismiss() call.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	public void initListener()throws Exception{

		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any other host Activity skips this call, but the dialog is still dismissed.
				if (context instanceof SplashActivity){
					((SplashActivity)context).showPrivacyDialog(1);
				}

				dismiss();
			}
		});
	}

	/**
	 * The isShowing guard makes a second call do nothing.
	 */
	public void dismiss() {
		if(mDialog.isShowing()){
			mDialog.dismiss();
		}
	}


}
