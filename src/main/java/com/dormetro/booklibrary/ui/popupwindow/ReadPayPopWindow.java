/*
 * Builds and drives a reading-screen popup where the user pays for a chapter with their point
 * balance, tops up, opens the monthly plan, or goes to a task page. The constructor inflates the
 * layout and then calls initView, setData and listener in that order, because the last two use the
 * views that initView looks up. setData stores the summed balance in a field. The pay button's
 * click handler later compares that field against the price field to choose between the recharge
 * screen and the listener's clickPayChapter.
 */
package com.dormetro.booklibrary.ui.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.base.BaseActivity;
import com.dormetro.booklibrary.listener.ReadDialogListener;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.ScreenUtil;

/**
 * 阅读界面支付弹出框
 */

public class ReadPayPopWindow extends PopupWindow {
    private TextView tv_price_num;
    private TextView tv_huabei;
    private TextView tv_hint;
    private TextView pay_vip;
    private TextView pay_recharge;
    private TextView toTask;

    private View mContentView;
    private LayoutInflater mInflater;

    private Activity mContext;
    private ReadDialogListener mReadListener;
    /**
     * Set once by the constructor. setData(int, int) shows a new price but does not change this
     * field, which the pay button reads.
     */
    private int price;
    private int monthly;
    /**
     * Stays 0, or keeps its last value, while the user is logged out, because setData only
     * recomputes it when logged in.
     */
    private int balance;

    public ReadPayPopWindow(Activity context, int price, int monthly, final ReadDialogListener mReadListener) {
        super(context);
        this.mReadListener = mReadListener;
        mContext = context;
        this.price = price;
        this.monthly = monthly;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = mInflater.inflate(R.layout.pay_pop_window_layout, null);
        setContentView(mContentView);
        // 设置弹窗的宽是固定
        setWidth(BaseActivity.deviceWidth - ScreenUtil.dpToPxInt(100.0F));
        // 设置弹窗的高度自适应内容
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景色
        setBackgroundDrawable(new ColorDrawable());
        // 设置弹窗可触摸
        setTouchable(true);
        // 设置弹窗不获取焦点
        setFocusable(false);
        // 初始化view
        initView();
        // 添加数据
        setData();
        // 添加监听器
        listener();
    }


    public void setData() {
        setData(price, monthly);
    }

    public void setData(int price, int monthly) {
        tv_price_num.setText(price + "花贝");
        if (AppUtil.isLogin()) {
            // Balance is the sum of both point counts. For example, 30 real plus 20 false gives
            // 50, which against a price of 60 makes the button show the recharge text.
            balance = UserBean.getInstance().getUser_real_point() + UserBean.getInstance().getUser_false_point();
        }
        tv_huabei.setText("余额：" + balance + "花贝/花瓣");

        // The VIP button and its hint appear only for a logged-in user when monthly is 2 and the
        // user's monthly type is 0. The else branch hides the hint but leaves pay_vip's visibility
        // as it was.
        if (AppUtil.isLogin() && monthly == 2 && UserBean.getInstance().getMonthly_type() == 0) {
            pay_vip.setVisibility(View.VISIBLE);
            tv_hint.setVisibility(View.VISIBLE);
            tv_hint.setText("每月只需15元，包月作品任意读");
        } else {
            tv_hint.setText("充值送花瓣，折扣多多！");
            tv_hint.setVisibility(View.GONE);
        }

        String button_text;
        // A balance equal to the price counts as enough to subscribe.
        if (balance >= price) {
            button_text = "订阅本章";
        } else {
            button_text = "立即充值";
        }
        pay_recharge.setText(button_text);


    }

    private void initView() {
        tv_price_num = (TextView) mContentView.findViewById(R.id.tv_price_num);
        tv_huabei = (TextView) mContentView.findViewById(R.id.tv_huabei);
        tv_hint = (TextView) mContentView.findViewById(R.id.tv_hint);
        pay_vip = (TextView) mContentView.findViewById(R.id.pay_vip);
        pay_recharge = (TextView) mContentView.findViewById(R.id.pay_recharge);
        toTask = (TextView)mContentView.findViewById(R.id.toTask);
    }

    public void listener() {
        toTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isLogin(mContext)) {
                    ActivityUtil.toWebViewActivity(mContext,"https://tasks.example/task_novel");
                }
            }
        });
        pay_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReadListener != null) {
                    mReadListener.clickVip();
                }
            }
        });

        pay_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when not logged in. Otherwise the same balance-versus-price test
                // as the button label picks the recharge screen or the chapter payment.
                if (AppUtil.isLogin(mContext)) {
                    if (balance < price) {
                        ActivityUtil.toRechargeActivity(mContext);
                    } else {
                        if (mReadListener != null && AppUtil.isLogin(mContext)) {
                            mReadListener.clickPayChapter();
                        }
                    }
                }
            }
        });

        // Consumes ACTION_OUTSIDE events by returning true and lets every other event continue to
        // normal dispatch.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_OUTSIDE;
            }
        });

    }

    public int getMeasureHeight() {
        // Measuring with 0, 0 passes UNSPECIFIED specs, so the result is the content's natural
        // height, available before the window is shown.
        getContentView().measure(0, 0);
        return getContentView().getMeasuredHeight();
    }



    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the host activity's whole window, not the popup, and the value
        // remains until set again.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

}
