/*
 * Lets the user write a post with a title and body and send it with the title bar's right-hand
 * text. onClick checks both fields and send posts them on an IO thread. Back on the main thread, a
 * success sets RESULT_OK and closes the page, while a failure keeps it open with the server
 * message.
 */
package com.dormetro.booklibrary.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.SquareBean;
import com.dormetro.booklibrary.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 发帖：标题和内容，标题栏右边"发布"。发出后关闭，打开它的界面（请求码 11）重新加载。
 */
public class CreateDynamicActivity extends TitleActivity {
    /**
     * These are read only when publishing, and their text is trimmed before use.
     */
    private EditText titleEdit, contentEdit;

    @Override
    public void addContentView() {
        mContainerLayout.addView(getLayoutInflater().inflate(R.layout.activity_create_dynamic, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void findViewId() throws Exception {
        titleEdit = findViewById(R.id.titleEdit);
        contentEdit = findViewById(R.id.contentEdit);
    }

    @Override
    public void initData() throws Exception {
        setTitle("发帖");
        // The right-hand title text doubles as the publish button and stays hidden until it is
        // made visible here.
        mRightText.setText("发布");
        mRightText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mRightText) {
            String title = titleEdit.getText().toString().trim();
            String content = contentEdit.getText().toString().trim();
            // Both fields must be non-empty after trimming; for example, a title made only of
            // spaces blocks sending.
            if (title.isEmpty() || content.isEmpty()) {
                ToastUtil.showToast("请输入标题和内容");
            } else {
                send(title, content);
            }
        }
    }

    private void send(String title, String content) {
        BookApi.getInstance().service.square_add(title, content)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<SquareBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Base<SquareBean> bean) {
                        if (bean.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                            ToastUtil.showToast("发帖成功");
                            // The result is set before finish() so the opener receives RESULT_OK
                            // and can reload its list.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToast(bean.getMessage());
                        }
                    }

                    // Network errors are ignored, so the page stays open with no message and the
                    // text kept.
                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
