/*
 * Account screen that shows the user's two point balances from the UserBean singleton and links to
 * recharge and three history pages. findViewId assigns the views, and initData then attaches click
 * listeners and fills in the balances, so initData needs findViewId to have run first or
 * listener() would hit null fields. When a started activity returns RESULT_OK with request code 9,
 * getUserData fetches a fresh UserBean, commits it and redraws the balances. Leaving through the
 * back image or any key press sets RESULT_OK for the caller.
 */
package com.dormetro.booklibrary.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.NetworkUtil;
import com.dormetro.booklibrary.util.SharedPreferencesUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AccountActivity extends TitleActivity {

    private TextView hua_bei_num;
    private TextView hua_ban_num;
    private TextView recharge_btn;
    private LinearLayout recharge_layout;
    private LinearLayout consumption_layout;
    private LinearLayout reward_layout;

    @Override
    public void addContentView() {
        View view = this.getLayoutInflater().inflate(R.layout.activity_account, null);
        mContainerLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() throws Exception {

        setTitle("我的账户");
        listener();
        setUserData();
    }

    private void setUserData() {
        // The numbers are appended to an empty string to turn them into text; user_real_point goes
        // to hua_bei_num and user_false_point to hua_ban_num.
        hua_bei_num.setText(UserBean.getInstance().getUser_real_point()+"");
        hua_ban_num.setText(UserBean.getInstance().getUser_false_point()+"");
        Log.d("account_Activity","执行userdata");
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        hua_bei_num = (TextView) findViewById(R.id.hua_bei_num);
        hua_ban_num = (TextView) findViewById(R.id.hua_ban_num);
        recharge_btn = (TextView) findViewById(R.id.recharge_btn);
        recharge_layout = (LinearLayout) findViewById(R.id.recharge_layout);
        consumption_layout = (LinearLayout) findViewById(R.id.consumption_layout);
        reward_layout = (LinearLayout) findViewById(R.id.reward_layout);
    }

    /**
     * Registers this activity for the four account rows and the title bar's back image, which
     * onClick then tells apart by identity.
     */
    private void listener() {
        recharge_btn.setOnClickListener(this);
        recharge_layout.setOnClickListener(this);
        consumption_layout.setOnClickListener(this);
        reward_layout.setOnClickListener(this);
        mBackImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick is not called here, so the back image click is handled only by the last
        // branch below.
        if (v == recharge_btn) {
            // The promotional URL is used only when HomeActivity.doubleEleven is set and the
            // stored activity_payment_url is non-empty; a missing or blank preference falls
            // through to the regular recharge screen.
            if (HomeActivity.doubleEleven&& !TextUtils.isEmpty(SharedPreferencesUtil.getInstance()
                    .getString("activity_payment_url"))) {
                ActivityUtil.toWebViewActivity(this, SharedPreferencesUtil.getInstance().getString("activity_payment_url"));
            } else {
                ActivityUtil.toFineRechargeActivity(this);
            }
        } else if (v == recharge_layout) {//充值记录
            toWebView("https://s.booklib.example/user_rechargelog");
        } else if (v == consumption_layout) {//消费记录
            toWebView("https://s.booklib.example/user_consumelog");
        } else if (v == reward_layout) {//赠送记录
            toWebView("https://s.booklib.example/user_givelog");
        }else if(v == mBackImageView){
            // RESULT_OK is set before finish so that the caller's onActivityResult receives a
            // successful return.
            setResult(RESULT_OK);
            finish();
        }
    }

    public void toWebView(String url) {
        // Null or empty URLs are ignored, so no web view is opened for them.
        if (url == null || url.isEmpty()) {
            return;
        }
        ActivityUtil.toWebViewActivity(this, url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold; any other request code, or a cancelled result, leaves the
        // displayed balances unchanged.
        if (resultCode == RESULT_OK && requestCode == 9) {
            getUserData();
        }
    }

    public void getUserData() {
        try {
            if(AppUtil.isLogin(this)) {
                // Offline, the cached values are redrawn, but the request below is still issued
                // and its failure then reaches onError.
                if (!NetworkUtil.isAvailable(this)) {
                    //没有网络显示原始缓存
                    setUserData();
                }
                // Fetched on an IO thread and delivered on the main thread, so setUserData can
                // update the TextViews from onNext.
                BookApi.getInstance().service.getUserBean("json")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Base<UserBean>>() {
                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Base<UserBean> userModelBase) {
                                if (userModelBase.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    if (userModelBase.getData() != null) {
                                        UserBean user = userModelBase.getData();
                                        // setUserData reads UserBean.getInstance(), not this local
                                        // object, so it shows the new values only if commit()
                                        // updated that instance.
                                        user.commit();
                                        setUserData();
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Catches exceptions thrown while setting up the request, such as from
            // AppUtil.isLogin; errors that happen during the request go to onError instead.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Set for every key, not just Back, before the base class handles the event.
        setResult(RESULT_OK);

        return super.onKeyDown(keyCode, event);
    }
}
