/*
 * Lists recharge amounts from the server and pays the chosen one through Alipay. getAmounts turns
 * each entry into a radio button whose tag holds the amount. onClick reads the checked button's
 * tag and passes it to requestAliPay, which asks the server for an order string and hands it to
 * pay. pay runs the blocking Alipay call on a worker thread and returns to the UI thread to report
 * the outcome and finish.
 */
package com.dormetro.booklibrary.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.PayResult;
import com.dormetro.booklibrary.model.RechargeBean;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.model.response.PayResponse;
import com.dormetro.booklibrary.util.AppUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * 充值：从服务端的金额里选一项，用支付宝支付。支付成功时结果为 OK（请求码 9），打开它的界面据此刷新余额。
 */
public class RechargeActivity extends TitleActivity {

    private TextView recharge_balance;
    private RadioGroup amount_group;
    private TextView pay_btn;

    @Override
    public void addContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_recharge, null);
        mContainerLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        recharge_balance = findViewById(R.id.recharge_balance);
        amount_group = findViewById(R.id.amount_group);
        pay_btn = findViewById(R.id.pay_btn);
    }

    @Override
    public void initData() throws Exception {
        setTitle("充值");
        // The balance is read once from UserBean and is not refreshed while this screen is open.
        recharge_balance.setText("余额：" + UserBean.getInstance().getUser_real_point() + "花贝");
        pay_btn.setOnClickListener(this);
        getAmounts();
    }

    private void getAmounts() {
        BookApi.getInstance().service.pay_rechargelist("json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<RechargeBean>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Base<List<RechargeBean>> base) {
                        if (base.getCode() == ApiCodeEnum.SUCCESS.getValue() && base.getData() != null) {
                            // Cleared first, so a repeated load does not duplicate the options.
                            amount_group.removeAllViews();
                            for (RechargeBean bean : base.getData()) {
                                RadioButton item = (RadioButton) getLayoutInflater().inflate(R.layout.recharge_amount_item, amount_group, false);
                                // RadioGroup tracks the checked button by id, so each inflated
                                // item needs an id of its own.
                                item.setId(View.generateViewId());
                                // onClick casts this tag back to Integer and sends it as the
                                // amount.
                                item.setTag(bean.getMoney());
                                item.setText(bean.getPoint() + "花贝 / " + bean.getMoney() + "元");
                                amount_group.addView(item);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == pay_btn) {
            // With nothing checked the group returns -1 (View.NO_ID), for which findViewById gives
            // null.
            View checked = amount_group.findViewById(amount_group.getCheckedRadioButtonId());
            if (checked == null) {
                Toast.makeText(this, "请选择充值金额", Toast.LENGTH_SHORT).show();
                return;
            }
            requestAliPay((Integer) checked.getTag());
        }
    }

    //支付宝充值：服务端下单，再交给支付宝
    private void requestAliPay(int money) {
        // Without a network connection nothing happens and no message is shown.
        if (AppUtil.isNetAvailable(this)) {
            // The progress dialog stays up until the order request completes or fails.
            showDialog();
            BookApi.getInstance().service.pay_appalipay(money)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<PayResponse>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull Base<PayResponse> base) {
                            if (base.getCode() == ApiCodeEnum.SUCCESS.getValue() && base.getData() != null) {
                                // pay only starts a thread, so onComplete dismisses the dialog
                                // while the Alipay flow is still running.
                                pay(base.getData().getPay_str());
                            } else {
                                Toast.makeText(RechargeActivity.this, base.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            dismissDialog();
                        }

                        @Override
                        public void onComplete() {
                            dismissDialog();
                        }
                    });
        }
    }

    private void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user leaves the Alipay flow, so it must run off the UI
                // thread; true lets Alipay show its own loading view.
                final Map<String, String> result = new PayTask(RechargeActivity.this).payV2(orderInfo, true);
                // Toasts, setResult and finish must run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // resultStatus 为 9000 才是支付成功
                        if (TextUtils.equals(new PayResult(result).getResultStatus(), "9000")) {
                            Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Any other status, cancel included, keeps the screen open so the user
                            // can try again.
                            Toast.makeText(RechargeActivity.this, "支付失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
