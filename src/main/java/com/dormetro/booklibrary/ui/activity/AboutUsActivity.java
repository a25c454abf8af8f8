/*
 * Screen showing the app version and four tappable rows: three open agreement pages and one checks
 * for an update. The content layout is inflated into mContainerLayout from TitleActivity, and
 * findViewId both looks up the rows and registers this activity as their click listener, so
 * onClick only matches clicks after it has run. Each agreement row opens a server page when
 * Util.getNetConnectState reports a connection and a local page otherwise. The update row calls
 * app_Upate on an IO thread, handles the reply on the main thread and hands successful data to
 * Util.chechForUpdata.
 */
package com.dormetro.booklibrary.ui.activity;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.store.AppUpDateModel;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.Constants;
import com.dormetro.booklibrary.util.Util;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AboutUsActivity extends TitleActivity {

    private LinearLayout privacyLayout;
    private LinearLayout serviceLayout;
    private TextView version;
    private LinearLayout new_version_layout,permissionLayout;

    @Override
    public void addContentView() {
        // Inflated without a parent, so the sizes given to addView below decide the layout rather
        // than the root's own XML layout attributes.
        View view = this.getLayoutInflater().inflate(R.layout.activity_about_us, null);
        mContainerLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() throws Exception {
        setTitle(R.string.about_hx);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        permissionLayout = (LinearLayout) findViewById(R.id.permissionLayout);
        privacyLayout = (LinearLayout) findViewById(R.id.privacyLayout);
        serviceLayout = (LinearLayout) findViewById(R.id.serviceLayout);
        new_version_layout= (LinearLayout) findViewById(R.id.new_version_layout);
        version = (TextView) findViewById(R.id.version);
        // The prefix is joined to the version name with no separator, e.g. a version name of 2.1
        // shows as Version2.1.
        version.setText("Version" + Util.getVersionName());
        permissionLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        new_version_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; the rows below are then matched by identity against
        // the fields set in findViewId.
        super.onClick(v);
        if (v == permissionLayout) {
            // Connectivity is checked on every tap; with no connection the local page is opened
            // and true is passed alongside it.
            if (Util.getNetConnectState(this)) {
                ActivityUtil.toWebViewActivity(this, String.format("https://s.booklib.example/server_agreement?p=2&format=html",getPackageName()));
            }else{
                ActivityUtil.toWebViewActivity(this, Constants.PERMISSTION_SPECIFIATION_LOCAL,true);
            }
        }else if (v == privacyLayout) {
            if (Util.getNetConnectState(this)) {
                ActivityUtil.toWebViewActivity(this, String.format("https://s.booklib.example/server_agreement?p=1&format=html",getPackageName()));
            }else{
                ActivityUtil.toWebViewActivity(this, Constants.PRIVACY_POLICY_LOCAL,true);
            }
        }else if (v == serviceLayout ) {
            if (Util.getNetConnectState(this)) {
                ActivityUtil.toWebViewActivity(this, String.format("https://s.booklib.example/server_agreement?p=3&format=html",getPackageName()));
            }else{
                ActivityUtil.toWebViewActivity(this, "file:///android_asset/service_agreement.html", true);
            }
        }else if (v == new_version_layout){
            String appMetaData = Util.getAppMetaData(this);
            Log.d("appMetaData",appMetaData);
            // The request is subscribed on Schedulers.io() and observed on
            // AndroidSchedulers.mainThread(), so Util.chechForUpdata is called on the UI thread.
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
                    // Only a code equal to ApiCodeEnum.SUCCESS leads to the update check; any
                    // other code ends here with nothing shown to the user.
                    if (appUpDateModelBase.getCode()==ApiCodeEnum.SUCCESS.getValue()){
                        String updateText = appUpDateModelBase.getData().toString();
                        Log.d("update11",updateText+"哈g哈");
                        // AboutUsActivity.this is needed because inside the anonymous Observer a
                        // bare this refers to the observer, not the activity.
                        Util.chechForUpdata("checkForUpdates",appUpDateModelBase.getData(),AboutUsActivity.this,true);
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Network or parsing failures are only logged; the user gets no message.
                    Log.d("update11","失败");
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }
}
