/*
 * Builds and shows a non-cancelable privacy consent dialog as soon as it is constructed. Agree
 * stores agreePrivacyProtocol as true, calls getAd() on a SplashActivity host, then closes.
 * Disagree depends on type: with 0 a SplashActivity host is sent to showPrivacyDialogThree() and
 * the dialog closes; with 1 the button is relabelled and finishAffinity() ends the host's
 * activities.
 */
package net.dralatix.reader.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import net.dralatix.reader.R;
import net.dralatix.reader.activity.SplashActivity;
import net.dralatix.reader.utils.PreferenceHelper;
import net.dralatix.reader.utils.SideActivityUtil;

public class PrivacyProtocolDialogTwo extends BaseDialog {
	private Activity context;

	private TextView disagree,agree,xy;
	/**
	 * Defaults to 0; values other than 0 and 1 leave the disagree button doing nothing.
	 */
	private int type = 0;

	public PrivacyProtocolDialogTwo(Activity context) {
		this.context = context;
		try {
			init();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public PrivacyProtocolDialogTwo(Activity context, int type) {
		this.context = context;
		this.type = type;
		try {
			init();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void init()throws Exception{
		initDialog(context, null, R.layout.privacy_protocol_two_layout,  0, true);

		disagree = (TextView)mDialog.findViewById(R.id.disagree);
		agree = (TextView)mDialog.findViewById(R.id.agree);
		xy = (TextView)mDialog.findViewById(R.id.xy);

		// Only type 1 replaces the label; otherwise the layout's own text stays.
		if (type == 1)
			disagree.setText("不同意并退出");

		// This overload takes three marked phrases and their plain names, where the third dialog
		// passes two.
		SideActivityUtil.getSpannableTextColor(context, xy, xy.getText().toString(), "《用户协议》", "《隐私政策》", "《全部权限及说明》", "用户协议", "隐私政策", "《全部权限及说明》", R.color.xy_color);

		initListener();

		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	public void initListener()throws Exception{

		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written before the host check, so consent is stored whatever
				// Activity hosts the dialog.
				PreferenceHelper.putBoolean("agreePrivacyProtocol",true);
				if (context instanceof SplashActivity){
					((SplashActivity)context).getAd();
				}

				dismiss();
			}
		});

		disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type==0){
					if (context instanceof SplashActivity){
						((SplashActivity)context).showPrivacyDialogThree();
						// Dismiss sits inside the instanceof check, so with type 0 under another
						// host the dialog stays open.
						dismiss();
					}
				}else if (type==1){
					// No dismiss here; finishAffinity finishes this activity and those below it in
					// the task sharing its affinity.
					context.finishAffinity();
				}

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
