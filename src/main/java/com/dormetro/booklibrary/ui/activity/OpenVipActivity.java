/*
 * Sells memberships of 1, 3, 6 or 12 months and shows how long the current membership has left.
 * Tapping a plan calls setVipCount, which marks the plan and, by the payment type that setLine
 * derived from the radio group or the Huawei channel flag, asks the server for an order whose
 * product id ends in the month count. The Alipay path runs the SDK payment on a worker thread and
 * reports back through mHandler, which posts EventBus results. This activity also receives those
 * results and user-info updates, refreshes the membership text and closes on success. The EventBus
 * registration made in initData is undone in onDestroy.
 */
package com.dormetro.booklibrary.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.enumeration.PayResultEnum;
import com.dormetro.booklibrary.enumeration.UpDataUserInfoEnum;
import com.dormetro.booklibrary.enumeration.UpdaterPayEnum;
import com.dormetro.booklibrary.listener.ListenerManager;
import com.dormetro.booklibrary.model.PayResult;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.model.WeChatBean;
import com.dormetro.booklibrary.model.response.HuaWeiResponse;
import com.dormetro.booklibrary.model.response.PayResponse;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.NetworkUtil;
import com.dormetro.booklibrary.util.ScreenUtil;
import com.dormetro.booklibrary.util.Util;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 开通会员
 * <p>
 */

public class OpenVipActivity extends TitleActivity {

    private ImageView user_head;
    private TextView is_vip,user_name;
    private TextView three_month_price,sex_month_price,year_price;
    private LinearLayout three_month_layout;//三月会员组合布局
    private LinearLayout one_month_layout;//月会员组合布局
    private LinearLayout sex_month_layout;//六月会员组合布局
    private LinearLayout year_layout;//年会员组合布局
    private LinearLayout is_monthly;//是否是会员栏
    private RadioGroup pay_method_group;
    private RadioButton wx_pay,ali_pay,hw_pay;
    /**
     * Payment channel used by setVipCount: 0 WeChat, 1 Alipay, 2 Huawei. It is set only in
     * setLine.
     */
    private int type;
    private View line1,line2,line3;
    /**
     * Read from the "type" intent extra, default 0. It picks the argument passed to
     * Util.getUserInfo on resume and decides whether user-info events refresh the membership text.
     */
    private int readPage = 0;

    /**
     * Underline indicators for the WeChat and Alipay options, indexed by the pos given to setLine.
     * It stays empty on the Huawei channel.
     */
    private List<View> views = new ArrayList<>();
    /**
     * Order matters: index 0 is three months, 1 one month, 2 six months, 3 a year, matching the
     * pos values used in onClick.
     */
    private List<LinearLayout> linearLayoutList = new ArrayList<>();

    @Override
    public void initData() throws Exception {
        EventBus.getDefault().register(this);
        // A monthly type of 0 is treated as no membership, which picks the open-membership title;
        // any other value picks the my-membership title.
        setTitle(UserBean.getInstance().getMonthly_type() == 0 ? "开通会员" : "我的会员" );
        setData();
        listener();
    }

    @Override
    public void addContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_open_vip, null);
        mContainerLayout.addView(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContainerLayout.setPadding(0, ScreenUtil.dpToPxInt(47), 0, 0);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        user_head = findViewById(R.id.user_head);
        is_vip = findViewById(R.id.is_vip);
        user_name = findViewById(R.id.user_name);
        three_month_price = findViewById(R.id.three_month_price);
        sex_month_price = findViewById(R.id.sex_month_price);
        year_price = findViewById(R.id.year_price);
        three_month_layout = findViewById(R.id.three_month_layout);
        one_month_layout = findViewById(R.id.one_month_layout);
        sex_month_layout = findViewById(R.id.sex_month_layout);
        year_layout = findViewById(R.id.year_layout);
        is_monthly = findViewById(R.id.is_monthly);
        pay_method_group = findViewById(R.id.pay_method_group);
        wx_pay = findViewById(R.id.wx_pay);
        ali_pay = findViewById(R.id.ali_pay);
        hw_pay = findViewById(R.id.hw_pay);
        line1= findViewById(R.id.line1);
        line2= findViewById(R.id.line2);
        line3= findViewById(R.id.line3);

        // Strikes through the price text of the 3-, 6- and 12-month plans.
        three_month_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
        sex_month_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
        year_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );

        linearLayoutList.add(three_month_layout);
        linearLayoutList.add(one_month_layout);
        linearLayoutList.add(sex_month_layout);
        linearLayoutList.add(year_layout);

        // On the Huawei channel only the Huawei option and one indicator are shown, and views is
        // left empty so setLine's loop has nothing to toggle.
        if (HomeActivity.CHANNEL_IS_HUAWEI){
            ali_pay.setVisibility(View.GONE);
            wx_pay.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);

            hw_pay.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            line1.setBackgroundColor(getResources().getColor(R.color.c02_themes_color));

        }else {
            views.add(line1);
            views.add(line2);
        }

        // Marks the three-month plan as chosen without starting a payment (flag false). setLine(0)
        // sets the default type: WeChat, or Huawei on that channel.
        setVipCount(0,3,false);
        setLine(0);

    }

    private void setData() throws Exception {
        readPage = getIntent().getIntExtra("type",0);
        GlideUtils.loadImage(user_head, UserBean.getInstance().getUser_avatar(),this);
        user_name.setText(UserBean.getInstance().getUser_nickname());
        setVipState();
    }

    private void setVipState(){
        // The remaining-time text is set only for members, so non-members keep whatever the layout
        // shows.
        if (UserBean.getInstance().getMonthly_type() != 0){
            is_monthly.setVisibility(View.VISIBLE);
            // end_time is compared in seconds. Example: 277200 seconds left (3 days 5 hours) gives
            // day = 277200 / 86400 = 3.
            long sum=(long) (UserBean.getInstance().getEnd_time()- System.currentTimeMillis()/1000);//剩余秒数
            if (sum > 60*60*24){//大于一天显示几天
                long day = sum/(24*60*60);
                is_vip.setText(String.format(getResources().getString(R.string.much_day_vip), String.valueOf(day) ));
            }else if (sum< 60*60*24){
                is_vip.setText(R.string.today_vip);
            }
        }
    }

    private void listener(){
        three_month_layout.setOnClickListener(this);
        one_month_layout.setOnClickListener(this);
        sex_month_layout.setOnClickListener(this);
        year_layout.setOnClickListener(this);
        // Only the WeChat and Alipay buttons change type. On the Huawei channel type is already
        // fixed to 2.
        pay_method_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.wx_pay){
                    setLine(0);
                }else if (checkedId == R.id.ali_pay){
                    setLine(1);
                }
            }
        });

        mLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back area simply closes this screen.
                backTop();
            }
        });
    }

    private void backTop(){
        finish();
    }

    /**
     * For pos 0 or 1 the matching indicator becomes visible, the other becomes invisible, and type
     * becomes pos. On the Huawei channel pos is ignored and type is always 2.
     */
    public void setLine(int pos){

        if (HomeActivity.CHANNEL_IS_HUAWEI){
            type = 2;
        }else {
            for (int i = 0; i < views.size(); i++) {
                if (pos == i){
                    views.get(i).setVisibility(View.VISIBLE);
                }else {
                    views.get(i).setVisibility(View.INVISIBLE);
                }
            }
            type = pos;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == three_month_layout){
            setVipCount(0,3,true);
        }else if (v == one_month_layout){
            setVipCount(1,1,true);
        }else if (v == sex_month_layout){
            setVipCount(2,6,true);
        }else if (v == year_layout){
            setVipCount(3,12,true);
        }
    }

    /**
     * pos indexes linearLayoutList and num becomes the product id suffix. For example, tapping the
     * year plan gives pos 3 and num 12, so "…vip.month_12" is requested. Any exception thrown by
     * the request methods is caught and printed here.
     */
    private void setVipCount(int pos,int num,boolean flag){

        try {
            if (linearLayoutList != null && pos < linearLayoutList.size()){
                for (int i = 0; i < linearLayoutList.size(); i++) {
                    if (i == pos){
                        // The chosen plan gets selected(false) and every other plan
                        // selected(true); the layouts' drawables follow this convention.
                        linearLayoutList.get(i).setSelected(false);
                        // flag is false only for the initial call from findViewId, so payment
                        // starts only on a real tap.
                        if (flag){
                            Log.d("setVipCount","调起支付");
                            if (type == 0){//微信
                                requestWxWebPay("net.novel.reader.vip.month_"+num);
                            }else if (type == 1){//支付宝
                                requestAliPay("net.novel.reader.vip.month_"+num);
                            }else if (type == 2){//华为
                                requestHuaWeiPay("net.novel.reader.vip.month_"+num);
                            }
                        }
                    }else {
                        linearLayoutList.get(i).setSelected(true);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //华为支付
    public void requestHuaWeiPay(final String  productId)throws Exception{
        // Nothing is requested offline. The progress dialog shown here is dismissed in onComplete.
        if (AppUtil.isNetAvailable(this)){
            Log.d("productId","ali==="+productId);
            showDialog();
            BookApi.getInstance().service.pay_apphuaweimonthly(productId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<HuaWeiResponse>>() {
                        @Override
                        public void onComplete() {
                            dismissDialog();
                        }
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                        }
                        @Override
                        public void onError(Throwable e) {

                        }
                        @Override
                        public void onNext(Base<HuaWeiResponse> payResponseBase) {
                            // Only success replies go on to the Huawei step; their data is logged
                            // and handed to setHuaWeiPayResult.
                            if (payResponseBase.getCode() == ApiCodeEnum.SUCCESS.getValue()){
                                HuaWeiResponse data = payResponseBase.getData();
                                Log.d("alipay-->",data.toString());
                                setHuaWeiPayResult(data);
                            }
                        }
                    });
        }
    }

    public void setHuaWeiPayResult(HuaWeiResponse result){
        if (result != null){
            // The Huawei step runs only if some other component has registered a callback with
            // ListenerManager. Otherwise the order data is dropped.
            if (ListenerManager.getInstance().getHuaWeiPayCallBack() != null){
                ListenerManager.getInstance().getHuaWeiPayCallBack().info(result.getAmount(),result.getOrder_no(),result.getPrivate_key());
            }
        }
    }

    //支付宝支付
    public void requestAliPay(final String productId)throws Exception{
        if (AppUtil.isNetAvailable(this)){
            Log.d("productId","ali==="+productId);
            showDialog();
            // Same flow as the Huawei request, except that the reply's pay string is handed to the
            // Alipay SDK.
            BookApi.getInstance().service.pay_appalipaymonthly(productId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<PayResponse>>() {
                        @Override
                        public void onComplete() {
                            dismissDialog();
                        }
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                        }
                        @Override
                        public void onError(Throwable e) {

                        }
                        @Override
                        public void onNext(Base<PayResponse> payResponseBase) {
                            if (payResponseBase.getCode() == ApiCodeEnum.SUCCESS.getValue()){
                                PayResponse data = payResponseBase.getData();
                                Log.d("alipay-->",data.toString());
                                setAliPayResult(data);
                            }
                        }
                    });
        }
    }

    public void setAliPayResult(PayResponse result){
        if (result != null){
            final String orderInfo = result.getPay_str();
            // payV2 blocks until the payment screen finishes, so it runs on a new thread, and its
            // result map travels to the main thread as message what = 1.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(OpenVipActivity.this);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }


    /**
     * Created on the activity's thread, so handleMessage runs there and can touch views. It
     * handles what 1 (an Alipay result) and what 100 (sent from onResume).
     */
    private Handler mHandler = new Handler(){
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(OpenVipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Both events are posted. This activity's own OPEN_VIP_SUCCESS handler
                        // then refreshes the membership text and finishes the screen.
                        EventBus.getDefault().post(UpdaterPayEnum.UPDATE_PAY_RESULT);
                        EventBus.getDefault().post(PayResultEnum.OPEN_VIP_SUCCESS);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(OpenVipActivity.this, "支付失败,请重试", Toast.LENGTH_SHORT).show();
                        // Any status other than the success value counts as failure, including a
                        // cancelled payment.
                        EventBus.getDefault().post(PayResultEnum.FAILED);
                    }
                    break;
                }
                case 100:
                    // Only readPage 0 and 1 reload user info; any other value does nothing.
                    if (readPage == 0){
                        Util.getUserInfo(0);

                    }else if (readPage == 1){
                        Util.getUserInfo(1);
                    }
                    break;
            }
        }
    };

    //微信web支付
    public void requestWxWebPay(final String productId)throws Exception{
        if (AppUtil.isNetAvailable(this)){
            Log.d("productId","wx==="+productId);
            showDialog();
            // The server returns a pay_info address that is opened in a web view activity. Success
            // is not handled here; it comes back through EventBus or onResume.
            BookApi.getInstance().service.pay_wapwechatmonthly(productId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<WeChatBean>>() {
                        @Override public void onComplete() {
                            dismissDialog();
                        }
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                        }
                        @Override
                        public void onError(Throwable e) {
                            Log.d("PayResponse","微信订单请求失败");
                        }
                        @Override
                        public void onNext(Base<WeChatBean> payResponseBase) {
                            Log.d("PayResponse",payResponseBase.toString());
                            // An empty pay_info leaves the user on this screen with no message.
                            if (payResponseBase != null && payResponseBase.getCode() == ApiCodeEnum.SUCCESS.getValue() ){
                                if(!TextUtils.isEmpty(payResponseBase.getData().getPay_info())){
                                    ActivityUtil.toWebViewActivityBack(OpenVipActivity.this, payResponseBase.getData().getPay_info(), true);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The membership text is refreshed from UserBean and the screen then closes.
     */
    public void onEventMainThread(PayResultEnum resultEnum){
        if (resultEnum == PayResultEnum.OPEN_VIP_SUCCESS){
            Log.d("OpenVipActivity","执行OPEN_VIP_SUCCESS");
            setVipState();
            backTop();
        }
    }

    public void onEventMainThread(UpDataUserInfoEnum upDataUserInfoEnum){
        if (upDataUserInfoEnum == UpDataUserInfoEnum.UP_DATA_USER_INFO){
            // User-info updates change the display only when the screen was opened with readPage
            // 0.
            if (readPage == 0){
                Log.d("UpDataUserInfoEnum","执行OPEN_VIP_SUCCESS");
                setVipState();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume while logged in and online queues message 100, so coming back from the
        // payment web view or another screen reloads user info.
        if (AppUtil.isLogin() && NetworkUtil.isAvailable(this)){
            mHandler.sendEmptyMessage(100);
            Log.d("openVip","readPage==="+readPage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps EventBus from calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
