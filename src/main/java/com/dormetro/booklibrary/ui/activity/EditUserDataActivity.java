/*
 * Edits one profile field of the current user, chosen by the title passed in the launching intent.
 * initView sets the length limit, hint and keyboard type for some titles, and a text watcher keeps
 * the character counter current. The save button sends the trimmed input with one of three
 * requests run on an io thread. On the server's success code the value is written into the
 * UserBean singleton and committed, and the screen closes. Otherwise the server message or a
 * failure toast is shown and the screen stays open.
 */
package com.dormetro.booklibrary.ui.activity;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.util.Util;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EditUserDataActivity extends TitleActivity {
    /**
     * Intent extra key for the title; the title both labels the screen and selects which field is
     * edited.
     */
    public static final String TITLE = "title";
    private String title;
    private EditText edit_name;
    private Button btn_set;
    private ImageView img_back;
    private TextView text_num;
    /**
     * Counter limit; titles that initView does not match keep 8 and get no length filter from this
     * class.
     */
    private int maxLength = 8;
    /**
     * Trimmed text captured at save time and read again in the success callbacks.
     */
    private String input;

    @Override
    public void initData() throws Exception {
        title = getIntent().getStringExtra(TITLE);
        // With an empty or missing title the input stays unconfigured, but the counter listener
        // and the button are still wired.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
            initView();
        }
        listener();
    }

    @Override
    public void addContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_edit_user_data, null);
        mContainerLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        btn_set = findViewById(R.id.btn_set);
        edit_name = findViewById(R.id.name_edit);
        text_num = findViewById(R.id.text_num);
    }

    private void initView() {
        // Only these three titles get an input filter; each branch resets the counter text to 0
        // out of its own limit, since the field is still empty.
        if (title.equals("个性签名")) {
            maxLength = 50;
            text_num.setText("0/" + maxLength + "字");
            // The length filter caps input at maxLength characters, so the counter never shows more
            // than maxLength/maxLength.
            edit_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            edit_name.setGravity(Gravity.TOP);
            edit_name.setPadding(10, 10, 10, 10);
            // Multi-line with top gravity, so longer signature text wraps from the top of the box.
            edit_name.setSingleLine(false);
        } else if (title.equals("修改QQ")) {
            maxLength = 10;
            text_num.setText("0/" + maxLength + "字");
            edit_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            edit_name.setHint("请输入QQ号");
            // Phone keyboard for a number-only field; the QQ value must parse as a long on save.
            edit_name.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (title.equals("修改手机号")) {
            maxLength = 11;
            text_num.setText("0/" + maxLength + "字");
            edit_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            edit_name.setHint("请输入手机号");
            edit_name.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    private void listener() {
        btn_set.setOnClickListener(this);
        edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole field's length is read, not the changed range, so pastes and deletions
                // both give the right count.
                text_num.setText(edit_name.getText().length() + "/" + maxLength + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btn_set) {
            input = edit_name.getText().toString().trim();
            // Nothing is sent for empty input or for the pen-name title; the signature title also
            // sends nothing.
            if (input.isEmpty() || title.equals("修改笔名")) {
                return;
            } else if (title.equals("修改昵称")) {
                setUserName();
            } else if (title.equals("个性签名")) {

            } else if (title.equals("修改QQ")) {
                setUserQQ();
            } else if (title.equals("修改手机号")) {
                // The mobile number is checked locally before any request is made.
                if (Util.isMobileNO(input)) {
                    setUserMobile();
                } else {
                    ToastUtil.showToast("请输入正确的手机号");
                }
            }
        }
    }

    private void setUserName() {
        // The progress dialog shows until onComplete or onError. Results are observed on the main
        // thread, so the UserBean update and finish run on the UI thread.
        showDialog();
        BookApi.getInstance().service.user_name(input, "json").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Base base) {
                        // The local profile changes only after the server returns the success
                        // code, so a refused change leaves it as it was.
                        if (null != base) {
                            if (base.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                UserBean.getInstance().setUser_nickname(input);
                                UserBean.getInstance().commit();
                                finish();
                            } else {
                                ToastUtil.showToast(base.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed request keeps the screen open so the user can try again.
                        dismissDialog();
                        ToastUtil.showToast("保存失败");
                    }

                    @Override
                    public void onComplete() {
                        // The progress dialog is hidden on completion, or in onError on failure.
                        dismissDialog();
                    }
                });
    }

    private void setUserQQ() {
        showDialog();
        // Same flow as setUserName, with the QQ request.
        BookApi.getInstance().service.user_qq(input, "json").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Base base) {
                        if (null != base) {
                            if (base.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                // The QQ value is stored as a long, so input is parsed here.
                                UserBean.getInstance().setUser_qq(Long.parseLong(input));
                                UserBean.getInstance().commit();
                                finish();
                            } else {
                                ToastUtil.showToast(base.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dismissDialog();
                        ToastUtil.showToast("保存失败");
                    }

                    @Override
                    public void onComplete() {
                        dismissDialog();
                    }
                });
    }

    private void setUserMobile() {
        showDialog();
        // Same flow as setUserName, with the mobile request; input has already passed
        // Util.isMobileNO.
        BookApi.getInstance().service.user_mobile(input, "json").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Base base) {
                        if (null != base) {
                            if (base.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                UserBean.getInstance().setUser_mobile(input);
                                UserBean.getInstance().commit();
                                finish();
                            } else {
                                ToastUtil.showToast(base.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dismissDialog();
                        ToastUtil.showToast("保存失败");
                    }

                    @Override
                    public void onComplete() {
                        dismissDialog();
                    }
                });
    }
}
