/*
 * Builds and runs a dialog at the bottom of the screen in which the user either gives a reward in
 * points (type 0) or casts monthly tickets (type 1) for a book. One constructor serves the reading
 * page and takes a ChapterEndresponse and a PageFactory2. The other serves the detail page and
 * takes the BookDetailActivity plus whether the book is a charged work. Both end in init, which
 * inflates the view and calls setData to read balances and choose which panels show. A grid tap
 * records the chosen cell in pos and checkArr, the give button turns pos into an amount for give,
 * and give calls the matching BookApi endpoint and, on success, lowers the shown balance and
 * refreshes either the page factory's chapter-end data or the detail page.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.base.BaseActivity;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.model.response.ChapterEndresponse;
import com.dormetro.booklibrary.ui.activity.BookDetailActivity;
import com.dormetro.booklibrary.ui.adapter.RewardGridAdapter;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.CustomToastUtils;
import com.dormetro.booklibrary.util.ScreenUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.util.Util;
import com.dormetro.booklibrary.widget.readview.PageFactory2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RewardDialog {
    BookDetailActivity activity;
    TextView reward_help, give;
    TextView hua_bei_num;
    TextView goto_recharge;
    GridView gridView;
    View mView;
    TextView reward_title;
    Dialog mdialog;
    int pos;
    /**
     * Checked state per grid cell, read by RewardGridAdapter; it starts with cell 0 checked to
     * match pos starting at 0, and a grid tap keeps at most one entry true.
     */
    boolean[] checkArr = {true, false, false, false, false};
    int type = 0;
    int mBookId;
    LinearLayout linear_bottom_layout;
    TextView yuepiao_get_help, no_yuepiao;
    RelativeLayout no_yuepiao_layout;
    PageFactory2 pagefactory;
    RewardGridAdapter adapter;
    /**
     * Set only by the reading-page constructor; whether it is null decides where setData reads
     * balances from, and together with pagefactory it picks the branch give takes on success.
     */
    ChapterEndresponse bean;
    Activity context;
    /**
     * Balances and the charged-work flag copied in setData; on the detail page give lowers these
     * balance fields in place after a successful call.
     */
    int User_monthly_ticket = 0;
    boolean Is_Vip_work = false;
    int User_real_point = 0;

    public RewardDialog(Activity context, PageFactory2 pagefactory, ChapterEndresponse bean, int type, int mBookId) {
        this.context = context;
        this.type = type;
        this.bean = bean;
        this.mBookId = mBookId;
        this.pagefactory = pagefactory;
        init();
    }

    /**
     * Detail-page constructor: bean and pagefactory stay null, so balances come from UserBean and
     * Is_charge alone decides whether monthly tickets can be cast.
     */
    public RewardDialog(BookDetailActivity activity, boolean Is_charge, int type, int mBookId) {
        this.activity = activity;
        this.mBookId = mBookId;
        this.type = type;
        Is_Vip_work = Is_charge;
        init();
    }

    public void init() {
        // The constructors set only one of context and activity; this takes whichever is present,
        // so later code uses context alone.
        context = context == null ? activity : context;
        mdialog = new AlertDialog.Builder(context, R.style.Theme_follow_dialog).create();
        // The dialog is shown before setContentView because AlertDialog installs its own layout
        // when first shown, which would replace a view set earlier; the views are then looked up
        // through the dialog.
        mdialog.show();
        mView = LayoutInflater.from(context).inflate(R.layout.reward_dialog_layout, null);
        mdialog.setCanceledOnTouchOutside(true);
        mdialog.setContentView(mView);
        mdialog.getWindow().setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = mdialog.getWindow().getAttributes();
        lp.width = BaseActivity.deviceWidth;
        mdialog.getWindow().setAttributes(lp);
        gridView = (GridView) mdialog.findViewById(R.id.gridView);
        reward_title = (TextView) mdialog.findViewById(R.id.reward_title);
        reward_help = (TextView) mdialog.findViewById(R.id.reward_help);
        hua_bei_num = (TextView) mdialog.findViewById(R.id.hua_bei_num);
        goto_recharge = (TextView) mdialog.findViewById(R.id.goto_recharge);
        give = (TextView) mdialog.findViewById(R.id.give);
        linear_bottom_layout = mdialog.findViewById(R.id.linear_bottom_layout);
        no_yuepiao_layout = mdialog.findViewById(R.id.no_yuepiao_layout);

        yuepiao_get_help = mdialog.findViewById(R.id.yuepiao_get_help);
        no_yuepiao = mdialog.findViewById(R.id.no_yuepiao);
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        // Grid height is two-thirds of the screen width, divided in integers first: a 1080 px
        // screen gives 360 * 2 = 720.
        layoutParams.height = ScreenUtil.getScreenWidth() / 3 * 2;
        layoutParams.width = ScreenUtil.getScreenWidth();
        gridView.setLayoutParams(layoutParams);
        goto_recharge.setOnClickListener(onClickListener);
        give.setOnClickListener(onClickListener);
        yuepiao_get_help.setOnClickListener(onClickListener);
        reward_help.setOnClickListener(onClickListener);
        setData();

    }

    /**
     * @1 读取 用户监票 并筛选作品是否可以被 投票
     */
    public void setData() {
        // On the reading page all three values come from the chapter-end data; on the detail page
        // the charged flag keeps the constructor's value and only the balances come from UserBean.
        if (bean != null) {//阅读页
            User_monthly_ticket = bean.getUser_monthly_ticket();
            Is_Vip_work = bean.getIs_charge();
            User_real_point = bean.getUser_real_point();
        } else {//详情页
            User_monthly_ticket = UserBean.getInstance().getMonthly_ticket();
            User_real_point = UserBean.getInstance().getUser_real_point();
        }
        gridView.setNumColumns(3);
        // Monthly-ticket mode: with no tickets the empty-state panel replaces the grid and bottom
        // bar; with tickets on an uncharged work the same panel shows a cannot-vote message with
        // its help link hidden; otherwise the grid is shown.
        if (type == 1) {//月票
            reward_title.setText("月票");
            reward_help.setVisibility(View.VISIBLE);
            hua_bei_num.setText("剩余：" + User_monthly_ticket + "票");
            goto_recharge.setText("");
            give.setText("投票");
            if (User_monthly_ticket == 0) {
                no_yuepiao_layout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.INVISIBLE);
                linear_bottom_layout.setVisibility(View.GONE);
            } else {
                if (!Is_Vip_work) {
                    no_yuepiao.setText("当前作品暂时不能被投月票");
                    no_yuepiao_layout.setVisibility(View.VISIBLE);
                    yuepiao_get_help.setVisibility(View.GONE);
                    gridView.setVisibility(View.INVISIBLE);
                    linear_bottom_layout.setVisibility(View.GONE);
                } else {
                    no_yuepiao_layout.setVisibility(View.GONE);
                }
            }
        } else {//打赏
            // Reward mode only sets the points label; the panels keep the visibility they have in
            // the layout.
            hua_bei_num.setText("花贝余额：" + User_real_point);
        }
        adapter = new RewardGridAdapter(context, checkArr, type);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // pos is what the give button reads; the loop leaves only the tapped cell checked,
                // and the adapter is redrawn to show it.
                pos = position;
                for (int i = 0; i < checkArr.length; i++) {
                    if (position == i) {
                        checkArr[position] = true;
                    } else {
                        checkArr[i] = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == give) {
                // Types other than 0 and 1 match no case, so the give button does nothing for
                // them.
                switch (type) {
                    case 0://打赏
                        // With zero points the user is sent to recharge and no server call is
                        // made; otherwise the amount for the chosen cell comes from the adapter.
                        if (User_real_point == 0) {
                            ToastUtil.showSingleToast("花贝余额不足，去充值");
                            ActivityUtil.toFineRechargeActivity(context);

                        } else {
                            give(0, adapter.getData(pos));
                        }

                        break;
                    case 1://月票
                        if (User_monthly_ticket == 0) {
                            ToastUtil.showSingleToast("月票余额不足");
                        } else {
                            // Tickets given equal the cell position plus one, so the first cell
                            // gives 1 ticket and the third gives 3.
                            give(1, pos + 1);
                        }


                        break;
                }

            } else if (v == goto_recharge) {
                ActivityUtil.toFineRechargeActivity(context);
            } else if (v == yuepiao_get_help || v == reward_help) {
                YuePiaoHelpDialog dialog = new YuePiaoHelpDialog(context);
            }

        }
    };

    /**
     * @param type 类型  0 打赏  1 月票
     * @param num  个数
     */
    public void give(final int type, final int num) {

        // Picks the reward or monthly-ticket endpoint by type; the call runs on the io scheduler
        // and results are handled on the main thread, so onNext can touch the views.
        Observable<Base> observable;
        if (type == 0) {
            observable = BookApi.getInstance()
                    .service
                    .book_reward(mBookId, num);
        } else {
            observable = BookApi.getInstance()
                    .service
                    .book_giveMonthlyTicket(mBookId, num);
        }

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Base result) {
                        if (result != null) {
                            // Only a success code updates balances; any other code shows the
                            // server's message, and a null result does nothing.
                            if (result.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                new CustomToastUtils(context, type, R.layout.toast,
                                        result.getMessage()).show();
                                String balanceText = "";
                                if (type == 0) {//打赏
                                    // Reading page: points drop by num on the chapter-end data and
                                    // its reward count rises by one, not by num, before the data
                                    // goes back to the page factory; e.g. 500 points and a reward
                                    // of 100 show 400.
                                    if (pagefactory != null && bean != null) {
                                        bean.setUser_real_point(bean.getUser_real_point() - num);
                                        bean.setReward_num(bean.getReward_num() + 1);
                                        balanceText = "花贝余额：" + bean.getUser_real_point();
                                        pagefactory.setChapterEndInfo(bean);
                                    } else {
                                        // On the detail page the balance read in setData is
                                        // reduced by num for the label, and the detail data is
                                        // fetched again.
                                        balanceText = "花贝余额：" + (User_real_point -= num);
                                        activity.getDetailData();
                                    }

                                } else {
                                    // Monthly tickets move num from the user's count to the book's
                                    // count, so casting 3 of 5 tickets shows 2 remaining.
                                    if (pagefactory != null && bean != null) {
                                        bean.setUser_monthly_ticket(bean.getUser_monthly_ticket() - num);
                                        bean.setMonthly_ticket_num(bean.getMonthly_ticket_num() + num);
                                        balanceText = "剩余：" + bean.getUser_monthly_ticket() + "票";
                                        pagefactory.setChapterEndInfo(bean);
                                    } else {
                                        balanceText = "剩余：" + (User_monthly_ticket -= num) + "票";
                                        activity.getDetailData();
                                    }
                                }
                                // Runs after either branch to reload the user's info; the label is
                                // set last so it shows the balance computed above.
                                Util.getUserInfo(0);
                                hua_bei_num.setText(balanceText);
                            } else {
                                ToastUtil.showLongToast(result.getMessage());
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any network or parsing failure only shows a generic failure toast;
                        // balances stay unchanged.
                        ToastUtil.showSingleToast("操作失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
}
