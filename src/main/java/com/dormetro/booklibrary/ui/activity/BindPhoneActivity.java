/*
 * Reuses the inherited edit-profile form to bind a phone number, changing only its titles and what
 * happens when the page closes.
 */
package com.dormetro.booklibrary.ui.activity;

import android.text.TextUtils;

import com.dormetro.booklibrary.enumeration.GetToken;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.PreferenceHelper;
import com.dormetro.booklibrary.util.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

/**
 * 绑定手机号：个人中心为没有绑定手机的新用户打开它，个人资料的手机号一行也打开它。
 * 与“修改手机号”是同一个表单：号码先在本地检查，再由 user_mobile 在服务器上绑定（没有短信验证码）。
 */
public class BindPhoneActivity extends EditUserDataActivity {

    @Override
    public void initData() throws Exception {
        // The extra is put in place before super.initData() so the inherited form starts in its
        // change-phone mode; setTitle runs afterwards so the bind wording is the title left on
        // screen.
        getIntent().putExtra(TITLE, "修改手机号");
        super.initData();
        setTitle("绑定手机号");
    }

    /**
     * 个人中心打开本页前把 token 存为 token2，再次刷新时因未绑定而清掉登录，本页的请求便用 token2。
     * 绑定成功（UserBean 有了手机号）后关闭时用它恢复登录，并让个人中心重新取用户信息。
     */
    @Override
    public void finish() {
        String token2 = PreferenceHelper.getString("token2", "");
        // All three must hold: for example, leaving without binding keeps the mobile empty, so
        // token2 is not restored and the user stays logged out.
        if (!AppUtil.isLogin() && !TextUtils.isEmpty(token2) && !TextUtils.isEmpty(UserBean.getInstance().getUser_mobile())) {
            SharedPreferencesUtil.getInstance().putString("hua_xi_token", token2);
            EventBus.getDefault().post(GetToken.REFRESH);
        }
        super.finish();
    }
}
