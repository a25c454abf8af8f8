/*
 * Login screen with one button that runs two requests in sequence: channel_login, then
 * getUserBean, which starts only after a success code. Both requests run on the IO scheduler and
 * deliver on the main thread, so toasts and finish can be called directly. A successful profile
 * fetch saves the user, records whether a phone is bound, notifies the registered login listener,
 * posts GetToken.REFRESH and closes the screen. A non-success code from channel_login shows the
 * server's message, and transport failures show a generic toast.
 */
package net.dralatix.reader.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.enumeration.GetToken;
import com.dormetro.booklibrary.listener.ListenerManager;
import com.dormetro.booklibrary.model.UserBean;

import net.dralatix.reader.R;
import net.dralatix.reader.utils.PreferenceHelper;

import de.greenrobot.event.EventBus;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 登录页：一个“登录”按钮，用本机渠道登录，服务器在响应头里给 token。
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Step one. getUserBean is started only from this onNext, after a success code, so the profile
     * request always follows a handled login response.
     */
    private void login() {
        // 渠道登录的路径含 LoginModeEnum 的值，ResponseInterceptor 因此保存响应头里的 token
        BookApi.getInstance().service.channel_login("json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<Object> base) {
                        // A completed HTTP call is not enough: a non-success code in the body
                        // shows the server's message, and the user stays on this page to try
                        // again.
                        if (base.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                            getUserBean();
                        } else {
                            Toast.makeText(LoginActivity.this, base.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError covers network and parsing failures. The button stays usable, so
                        // tapping it again restarts from channel_login.
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Step two: loads the profile of the user who has just logged in.
     */
    private void getUserBean() {
        BookApi.getInstance().service.getUserBean("json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<UserBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<UserBean> base) {
                        // A success code with missing data, or any other code, is ignored
                        // silently: no toast is shown and the screen stays open.
                        if (base.getCode() == ApiCodeEnum.SUCCESS.getValue() && base.getData() != null) {
                            // The bean is committed before any notification below is sent.
                            base.getData().commit();
                            // 没绑手机的新用户：个人中心第一次会打开绑定手机页
                            PreferenceHelper.putBoolean("first_bind", base.getData().getUser_mobile_is_bind() == 0);
                            if (ListenerManager.getInstance().getLoginSuccess() != null) {
                                // The login listener is optional; when one is set it receives
                                // loginState(1).
                                ListenerManager.getInstance().getLoginSuccess().loginState(1);
                            }
                            // Posted on the main thread, after the user and the first_bind flag
                            // are saved.
                            EventBus.getDefault().post(GetToken.REFRESH);
                            // The screen closes only on full success, so every failure leaves the
                            // login button available.
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
