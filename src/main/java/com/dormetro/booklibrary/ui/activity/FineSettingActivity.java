/*
 * Settings screen that shows and edits the reader's stored preferences, opens system and web
 * pages, checks for app updates and signs the user out. findViewId binds every view, registers
 * this activity with EventBus and routes all clicks to onClick. configViews then fills the toggles
 * and labels from stored values, and onResume refreshes the notification label. Each toggle click
 * flips the view's selected state and writes the new state back, so screen and storage stay in
 * step. Logging out goes through LoginOutPresenter, which calls back into setData and the progress
 * methods. EventBus events refresh the new-version dot and the reading-preference label, and
 * onDestroy releases both the bus and the presenter.
 */
package com.dormetro.booklibrary.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.config.HuaXiSDK;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.enumeration.AutoSubEnum;
import com.dormetro.booklibrary.enumeration.HaveNewVersionEnum;
import com.dormetro.booklibrary.enumeration.PageStyleEnum;
import com.dormetro.booklibrary.enumeration.UpdateSexEnum;
import com.dormetro.booklibrary.model.store.AppUpDateModel;
import com.dormetro.booklibrary.ui.presenter.LoginOutPresenter;
import com.dormetro.booklibrary.ui.view.LoginOutView;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.Constants;
import com.dormetro.booklibrary.util.DataCleanManager;
import com.dormetro.booklibrary.util.PreferenceHelper;
import com.dormetro.booklibrary.util.SharedPreferencesUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.util.Util;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FineSettingActivity extends TitleActivity implements LoginOutView{

    /**
     * Rows that open other screens or run one-shot actions; each is bound in findViewId and wired
     * to onClick in registerAndMonitor.
     */
    private LinearLayout message_remind_setting_layout,reading_preference_layout,scavenging_caching_layout,praise_for_support_layout,
            about_hx_layout,new_version_layout;

    /**
     * Legal and account rows; cancellationLayout can only stay visible while the user is signed
     * in.
     */
    private LinearLayout serviceLayout,privacyLayout,cancellationLayout,permissionLayout;

    /**
     * Value labels beside the rows, plus exitLogin, the sign-out button whose visibility follows
     * login state.
     */
    private TextView message_remind_setting,reading_preference,scavenging_caching,exitLogin;

    /**
     * Toggle icons whose selected state mirrors a stored preference; onClick flips them and
     * persists the result.
     */
    private ImageView synchronous_bookshelf,automatic_subscriptions,vip_auto,wifi_auto_download,simulation_page,synchronous_reading_progress;

    /**
     * Marker shown only while AppUtil reports a newer app version.
     */
    private TextView new_dot;

    /**
     * Created and attached in initData and detached in onDestroy; its results come back through
     * the LoginOutView methods below.
     */
    private LoginOutPresenter mLoginOutPresenter;

    /**
     * Sets the title and attaches the presenter; it reads exitLogin and cancellationLayout, so
     * findViewId must already have bound them.
     */
    @Override
    public void initData() throws Exception {
        setTitle("设置");
        mLoginOutPresenter = new LoginOutPresenter();
        mLoginOutPresenter.attachView(this);
        // Signed out always hides the button; signed in keeps it only if the layout already made
        // it VISIBLE, otherwise GONE. For example, a logged-in user whose button is laid out
        // VISIBLE keeps it, while INVISIBLE becomes GONE.
        exitLogin.setVisibility(AppUtil.isLogin() ? exitLogin.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE : View.GONE);
        cancellationLayout.setVisibility(AppUtil.isLogin() ? cancellationLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE : View.GONE);
    }

    /**
     * Fills every label and toggle from stored values: cache size, subscription and page style as
     * ints compared to enum values, the four boolean flags defaulting to false, then the update
     * dot and the preference label.
     */
    @Override
    public void configViews() throws Exception {
        super.configViews();
        getCacheSize();
        // Only the exact AUTO_SUB value selects the toggle; any other stored int shows it off.
        boolean isAutoSub = SharedPreferencesUtil.getInstance().getInt("hua_xi_book_auto_sub") == AutoSubEnum.AUTO_SUB.getValue();
        // Likewise only FLIP_STYLE selects the page toggle; every other style value leaves it
        // unselected.
        boolean flipPage = SharedPreferencesUtil.getInstance().getInt("hua_xi_page_change_style") == PageStyleEnum.FLIP_STYLE.getValue();
        automatic_subscriptions.setSelected(isAutoSub);
        simulation_page.setSelected(flipPage);
        synchronous_bookshelf.setSelected(PreferenceHelper.getBoolean("synchronous_bookshelf", false));
        synchronous_reading_progress.setSelected(PreferenceHelper.getBoolean("synchronous_reading_progress", false));
        vip_auto.setSelected(PreferenceHelper.getBoolean("vip_auto", false));
        wifi_auto_download.setSelected(PreferenceHelper.getBoolean("wifi_auto_download", false));
        haveNewVersion();
        getSex();
    }

    /**
     * Runs on every return to the screen, so after the user changes notification permission in
     * system settings the label shows the current state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isOpenNotice();
    }

    /**
     * Inflates the settings layout into the container supplied by TitleActivity, filling it in
     * both directions.
     */
    @Override
    public void addContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_fine_setting, null);
        mContainerLayout.addView(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Views are bound and the EventBus registration is made here, once, matching the single
     * unregister in onDestroy.
     */
    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        EventBus.getDefault().register(this);
        message_remind_setting_layout = (LinearLayout) findViewById(R.id.message_remind_setting_layout);
        reading_preference_layout = (LinearLayout) findViewById(R.id.reading_preference_layout);
        scavenging_caching_layout = (LinearLayout) findViewById(R.id.scavenging_caching_layout);
        praise_for_support_layout = (LinearLayout) findViewById(R.id.praise_for_support_layout);
        about_hx_layout = (LinearLayout) findViewById(R.id.about_hx_layout);
        new_version_layout = (LinearLayout) findViewById(R.id.new_version_layout);
        synchronous_bookshelf = (ImageView) findViewById(R.id.synchronous_bookshelf);
        synchronous_reading_progress = (ImageView) findViewById(R.id.synchronous_reading_progress);
        automatic_subscriptions = (ImageView) findViewById(R.id.automatic_subscriptions);
        vip_auto = (ImageView) findViewById(R.id.vip_auto);
        wifi_auto_download = (ImageView) findViewById(R.id.wifi_auto_download);
        simulation_page = (ImageView) findViewById(R.id.simulation_page);
        message_remind_setting = (TextView) findViewById(R.id.message_remind_setting);
        scavenging_caching = (TextView) findViewById(R.id.scavenging_caching);
        exitLogin = (TextView) findViewById(R.id.exitLogin);
        new_dot = (TextView) findViewById(R.id.new_dot);
        reading_preference = (TextView) findViewById(R.id.reading_preference);
        serviceLayout = (LinearLayout) findViewById(R.id.serviceLayout);
        privacyLayout = (LinearLayout) findViewById(R.id.privacyLayout);
        cancellationLayout = (LinearLayout) findViewById(R.id.cancellationLayout);
        permissionLayout = (LinearLayout) findViewById(R.id.permissionLayout);
        registerAndMonitor();
    }

    /**
     * Points every clickable row and toggle at this activity; onClick tells them apart by
     * reference.
     */
    private void registerAndMonitor(){
        message_remind_setting_layout.setOnClickListener(this);
        reading_preference_layout.setOnClickListener(this);
        scavenging_caching_layout.setOnClickListener(this);
        praise_for_support_layout.setOnClickListener(this);
        about_hx_layout.setOnClickListener(this);
        synchronous_bookshelf.setOnClickListener(this);
        synchronous_reading_progress.setOnClickListener(this);
        automatic_subscriptions.setOnClickListener(this);
        vip_auto.setOnClickListener(this);
        wifi_auto_download.setOnClickListener(this);
        simulation_page.setOnClickListener(this);
        exitLogin.setOnClickListener(this);
        new_version_layout.setOnClickListener(this);

        serviceLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        cancellationLayout.setOnClickListener(this);
        permissionLayout.setOnClickListener(this);
    }

    /**
     * 得到缓存的大小
     */
    private void getCacheSize() {
        scavenging_caching.setText(DataCleanManager.getTotalCacheSize(this));
    }

    /**
     * Stored value 1 shows 男; any other value, including 0 or an unset code, shows 女.
     */
    private void getSex(){
        if(AppUtil.getSex(this)==1){
            reading_preference.setText("男");
        }else{
            reading_preference.setText("女");
        }
    }

    /**
     * Lets TitleActivity handle its own views first, then dispatches by comparing the clicked view
     * with the bound fields.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == message_remind_setting_layout) {
            // 消息提醒设置
            toSetting();
        } else if (v == reading_preference_layout) {
            // 阅读偏好设置
            HuaXiSDK.getInstance().toSelectiveSex(false);
        } else if (v == scavenging_caching_layout) {
            // 清除缓存
            DataCleanManager.clearAllCache(this);
            ToastUtil.showSingleToast("清除缓存成功");
            // The label is set to 0K directly rather than measured again after the clear.
            scavenging_caching.setText("0K");
        } else if (v == praise_for_support_layout) {
            // 应用市场好评
            toStore();
        } else if (v == about_hx_layout) {
            // 关于我们
            ActivityUtil.toAboutUsActivity(this);
        } else if (v == synchronous_bookshelf) {
            // 同步书架
            synchronous_bookshelf.setSelected(!synchronous_bookshelf.isSelected());
            // Persisted after the flip, so the stored flag equals the state now shown.
            SharedPreferencesUtil.getInstance().putBoolean("synchronous_bookshelf",synchronous_bookshelf.isSelected());
        } else if (v == synchronous_reading_progress) {
            // 同步阅读进度
            synchronous_reading_progress.setSelected(!synchronous_reading_progress.isSelected());
            SharedPreferencesUtil.getInstance().putBoolean("synchronous_reading_progress",synchronous_reading_progress.isSelected());
        } else if (v == automatic_subscriptions) {
            // 自动订阅
            automatic_subscriptions.setSelected(!automatic_subscriptions.isSelected());
            // The boolean is stored as the enum's int value, the same form configViews compares
            // against when the screen opens.
            SharedPreferencesUtil.getInstance().putInt("hua_xi_book_auto_sub",automatic_subscriptions.isSelected() ? AutoSubEnum.AUTO_SUB.getValue():AutoSubEnum.NOT_AUTO_SUB.getValue());
        } else if (v == vip_auto) {
            // VIP自动购买
            vip_auto.setSelected(!vip_auto.isSelected());
            SharedPreferencesUtil.getInstance().putBoolean("vip_auto",vip_auto.isSelected());
        } else if (v == wifi_auto_download) {
            // WiFi自动下载
            wifi_auto_download.setSelected(!wifi_auto_download.isSelected());
            SharedPreferencesUtil.getInstance().putBoolean("wifi_auto_download",wifi_auto_download.isSelected());
        } else if (v == simulation_page) {
            // 仿真翻页
            simulation_page.setSelected(!simulation_page.isSelected());
            // Stored as FLIP_STYLE or DEFAULT_STYLE, matching the comparison in configViews.
            SharedPreferencesUtil.getInstance().putInt("hua_xi_page_change_style",simulation_page.isSelected() ? PageStyleEnum.FLIP_STYLE.getValue() : PageStyleEnum.DEFAULT_STYLE.getValue());
        } else if (v == exitLogin) {
            // 退出登录
            showLoginOutDialog();
        } else if (v == new_version_layout) {
            //检查是否有新版本，有则显示
            String appMetaData = Util.getAppMetaData(this);
            Log.d("appMetaData",appMetaData);
            // The request runs on the io scheduler and its result is observed on the main thread,
            // because the success path shows update UI tied to this activity.
            BookApi.getInstance().service.app_Upate(Util.getAppMetaData(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<AppUpDateModel>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Base<AppUpDateModel> appUpDateModelBase) {
                            Log.d("update11",appUpDateModelBase.toString()+"yyy");
                            // Only a SUCCESS code reaches the update prompt; other codes end after
                            // the log line above.
                            if(appUpDateModelBase.getCode() == ApiCodeEnum.SUCCESS.getValue()){
                                String updateText = appUpDateModelBase.getData().toString();
                                Log.d("update11", updateText+"哈g哈");
                                // Hands the returned model to Util.chechForUpdata with this
                                // activity as context, which decides what to show.
                                Util.chechForUpdata("checkForUpdates",appUpDateModelBase.getData(),FineSettingActivity.this,true);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Network or parsing failures are only logged; the user gets no
                            // message.
                            Log.d("update11","失败");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else if(v ==serviceLayout ){
            //服务协议
            if(Util.getNetConnectState(this)){
                // Online, the agreement loads from the server; offline, the bundled asset opens
                // with the extra flag set to true.
                ActivityUtil.toWebViewActivity(this,  String.format("https://s.bookreader.example/server_agreement?p=3&format=html", getPackageName()));
            }else{
                ActivityUtil.toWebViewActivity(this,"file:///android_asset/service_agreement.html",true);
            }

        }else if(v == privacyLayout){
            //隐私政策
            if(Util.getNetConnectState(this)){
                // Same online/offline choice as the service agreement, with a local policy
                // constant as the offline page.
                ActivityUtil.toWebViewActivity(this,  String.format("https://s.bookreader.example/server_agreement?p=1&format=html", getPackageName()));
            }else{
                ActivityUtil.toWebViewActivity(this,Constants.PRIVACY_POLICY_LOCAL,true);
            }
        }else if(v==cancellationLayout){
            //注销账户
            ActivityUtil.toWebViewActivity(this,  String.format("https://s.bookreader.example/user_unregister?format=html"));

        }else if(v == permissionLayout){
            //应用权限开启说明
            if(Util.getNetConnectState(this)){
                // Same choice again, falling back to the local permission page constant when there
                // is no connection.
                ActivityUtil.toWebViewActivity(this,  String.format("https://s.bookreader.example/server_agreement?p=2&format=html", getPackageName()));
            }else{
                ActivityUtil.toWebViewActivity(this,Constants.PERMISSTION_SPECIFIATION_LOCAL,true);
            }
        }
    }

    /**
     * The null check skips the update if the label has not been bound yet; otherwise the text
     * follows NotificationManagerCompat's current answer.
     */
    private void isOpenNotice() {
        if (message_remind_setting != null) {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                message_remind_setting.setText("已开启");
            } else {
                message_remind_setting.setText("未开启");
            }
        }
    }

    /**
     * 跳转到设置页面
     */
    private void toSetting() {
        // Opens this app's system details page, where notifications can be changed; NEW_TASK
        // starts it in its own task.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later use the application-details settings action with a package URI; the
        // other branch targets an explicit settings component and passes the package name as an
        // extra.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * 去应用市场
     */
    private void toStore(){
        // startActivity throws when no installed app handles the market URI, and the catch turns
        // that into a toast instead of a crash.
        try {
            Uri uri = Uri.parse("market://details?id="
                    + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showLongToast("您的手机没有安装Android应用市场");
            e.printStackTrace();
        }
    }

    /**
     * 退出登录确认弹框
     */
    private void showLoginOutDialog() {
        // Cancel only dismisses; confirm starts the presenter's logout and dismisses, and the
        // result later arrives in setData.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.book_reader_prompt))
                .setMessage(getResources().getString(R.string.book_reader_sure_to_login_out))
                .setNegativeButton(getResources().getString(R.string.book_reader_cancel_text),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.book_reader_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        mLoginOutPresenter.loginOut();
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 处理最新版app的显示和隐藏
     */
    private void haveNewVersion(){
        // Recomputed when the screen is configured and again whenever a HaveNewVersionEnum event
        // arrives.
        if(AppUtil.haveNewVersion(this)){
            new_dot.setVisibility(View.VISIBLE);
        }else{
            new_dot.setVisibility(View.GONE);
        }
    }

    /**
     * Logout failures are not handled here, so the user stays signed in and the screen stays open.
     */
    @Override
    public void onError(Throwable throwable) {

    }

    /**
     * Called by the presenter after a successful logout: local login state is cleared before the
     * screen closes.
     */
    @Override
    public void setData(Base<Void> data) {
        AppUtil.loginOut();
        finish();
    }

    /**
     * The presenter's progress hooks map onto TitleActivity's dialog helpers.
     */
    @Override
    public void showNetWorkProgress() {
        showDialog();
    }

    @Override
    public void disMissProgress() {
        dismissDialog();
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread by naming convention, so
     * touching views here is allowed; this one refreshes the update dot.
     */
    public void onEventMainThread(HaveNewVersionEnum haveNewVersionEnum){
        haveNewVersion();
    }

    /**
     * Refreshes the preference label when an UpdateSexEnum event is posted.
     */
    public void onEventMainThread(UpdateSexEnum updateSexEnum){
        getSex();
    }

    /**
     * Unregisters from EventBus and detaches the presenter so neither calls into this destroyed
     * activity; the null check covers a destroy before initData ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(mLoginOutPresenter!=null){
            mLoginOutPresenter.detachView();
        }
    }

}
