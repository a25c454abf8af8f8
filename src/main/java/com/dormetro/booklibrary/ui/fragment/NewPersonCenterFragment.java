/*
 * Shows the signed-in user's profile page and keeps it in step with the server and the login
 * state. When the page becomes visible it shows or hides the mode-dependent entries, refetches the
 * user record when logged in, and runs three wave animations. A successful fetch is committed into
 * the shared UserBean instance, and setUserData then paints every label from that instance;
 * setUserDataNull repaints the page in its logged-out form. Clicks go through onClick, which
 * routes most entries to other screens only after a login check. EventBus events and the
 * ListenerManager login callback start refreshes, and onDestroy unregisters from the bus and
 * disposes the pending request.
 */
package com.dormetro.booklibrary.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.base.BaseActivity;
import com.dormetro.booklibrary.base.BaseFragment;
import com.dormetro.booklibrary.constant.EventId;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.enumeration.GetToken;
import com.dormetro.booklibrary.enumeration.HaveNewVersionEnum;
import com.dormetro.booklibrary.enumeration.UpDataUserInfoEnum;
import com.dormetro.booklibrary.listener.ListenerManager;
import com.dormetro.booklibrary.listener.LoginSuccess;
import com.dormetro.booklibrary.model.CateBean;
import com.dormetro.booklibrary.model.DoubleImg;
import com.dormetro.booklibrary.model.RemindBindPhone;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.activity.AccountActivity;
import com.dormetro.booklibrary.ui.activity.BrowseRecordActivity;
import com.dormetro.booklibrary.ui.activity.HelpAndFeedbackActivity;
import com.dormetro.booklibrary.ui.activity.MyBookReviewActivity;
import com.dormetro.booklibrary.ui.activity.MyNewsActivity;
import com.dormetro.booklibrary.ui.activity.MyPostActivity;
import com.dormetro.booklibrary.ui.activity.MyWorksActivity;
import com.dormetro.booklibrary.ui.activity.OpenVipActivity;
import com.dormetro.booklibrary.ui.view.BezierView;
import com.dormetro.booklibrary.ui.view.BezierView2;
import com.dormetro.booklibrary.ui.view.BezierView3;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AnimationUtil;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.FileHelper;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.NetworkUtil;
import com.dormetro.booklibrary.util.PreferenceHelper;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.util.Util;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

/**
 * 个人中心界面
 */
public class NewPersonCenterFragment extends BaseFragment implements View.OnClickListener, LoginSuccess {

    /**
     * Root view returned by onCreateView; findViewId looks up every child through it, so it must
     * be inflated before findViewId runs.
     */
    private View mView;
    private TextView square_num;
    private TextView fans_num;
    private TextView follow_num;
    private TextView sign_num;
    private TextView money_num;
    private TextView my_book_num;
    private TextView message_num;

    private LinearLayout ageAddressLayout;
    private LinearLayout help_layout;
    private LinearLayout setting_layout;
    private LinearLayout comment_book_layout;
    private LinearLayout history_layout;
    private LinearLayout message_layout;
    private LinearLayout my_book_layout;
    private LinearLayout account_layout;
    private LinearLayout sign_layout;
    private LinearLayout follow_num_layout;
    private LinearLayout fans_num_layout;
    private LinearLayout square_num_layout;
    private ImageView user_head;
    private TextView user_name;
    private TextView user_age;
    private TextView user_address;
    private TextView user_id;
    private TextView user_readTime;
    private LinearLayout month_ticket_layout;
    private TextView month_ticket_num;
    private ImageView personCenterBg;
    private BezierView bezierView;
    private BezierView2 bezierView2;
    private BezierView3 bezierView3;
    // The user data request in flight, disposed in onDestroy.
    private Disposable userDataDisposable;
    /**
     * Entry icons that setItem fills from cached remote URLs, or from bundled images when the URLs
     * are missing.
     */
    private ImageView monthTicketImg, accountImg, myBookImg, messageImg, commentImg, historyImg, settingImg, sign_img;
    /**
     * new_dot shows whether AppUtil reports a newer app version; sign_dot is hidden only when the
     * user record's issign flag is 1.
     */
    private TextView openVip, new_dot, sign_dot;
    /**
     * Banner inviting the user to complete their profile; progressBar shows the completion percent
     * and the progress label is moved along it.
     */
    private LinearLayout perfectInformation;
    private LinearLayout uidLayout;
    private ProgressBar progressBar;
    private TextView progress;
    private TextView toPerfectUserInfo;
    private ImageView close;
    /**
     * Cleared when the user closes the completion banner, so later repaints keep the banner
     * hidden; setUserDataNull sets it back to true, so the banner can return after the next login.
     */
    private boolean showProgress = true;
    /**
     * Only its measured width is read, to work out where the percent label sits.
     */
    private ProgressBar progressBar1;
    private ImageView doTask;
    private LinearLayout task_layout;
    private TextView task_num;
    private TextView userVip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout that getLayoutResId reports.
        mView = inflater.inflate(R.layout.new_person_layout, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wires the click handlers and loads the images once the host activity exists; initData
        // calls the same method.
        listener();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.new_person_layout;
    }

    @Override
    public void initData() {
        // setOnClickListener replaces any earlier listener, so running listener from both hooks
        // re-wires the views without stacking handlers.
        listener();
    }

    @Override
    public void configViews() {

    }

    /**
     * Runs on every visibility change. On becoming visible it reapplies the mode-dependent
     * entries, refetches the user data when logged in and attached, and restarts the waves. When
     * hidden, the waves are stopped.
     */
    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            showOrGoneItem();
        }
        if (isVisibleToUser && AppUtil.isLogin() && getActivity() != null) {
            getUserData();
        }
        // The wave views stay null until findViewId has run, so this check skips animation control
        // before lookup.
        if (getActivity() != null && bezierView != null && bezierView2 != null) {
            if (isVisibleToUser) {
                bezierView.start();
                bezierView2.start();
                bezierView3.start();
            } else {
                bezierView.stop();
                bezierView2.stop();
                bezierView3.stop();
            }
        }
    }

    @Override
    public void findViewId() {
        // Registered here and unregistered in onDestroy; the onEventMainThread handlers below only
        // receive events between those two calls.
        EventBus.getDefault().register(this);
        user_name = (TextView) mView.findViewById(R.id.user_name);

        user_age = (TextView) mView.findViewById(R.id.user_age);

        user_address = (TextView) mView.findViewById(R.id.user_address);
        user_id = (TextView) mView.findViewById(R.id.user_id);
        user_readTime = (TextView) mView.findViewById(R.id.user_readTime);

        square_num = (TextView) mView.findViewById(R.id.square_num);

        fans_num = (TextView) mView.findViewById(R.id.fans_num);

        follow_num = (TextView) mView.findViewById(R.id.follow_num);
        sign_num = (TextView) mView.findViewById(R.id.sign_num);
        money_num = (TextView) mView.findViewById(R.id.money_num);
        my_book_num = (TextView) mView.findViewById(R.id.my_book_num);
        message_num = (TextView) mView.findViewById(R.id.message_num);
        userVip = (TextView) mView.findViewById(R.id.userVip);
        month_ticket_num = (TextView) mView.findViewById(R.id.month_ticket_num);

        user_head = (ImageView) mView.findViewById(R.id.user_head);

        square_num_layout = (LinearLayout) mView.findViewById(R.id.square_num_layout);
        fans_num_layout = (LinearLayout) mView.findViewById(R.id.fans_num_layout);
        follow_num_layout = (LinearLayout) mView.findViewById(R.id.follow_num_layout);
        sign_layout = (LinearLayout) mView.findViewById(R.id.sign_layout);
        account_layout = (LinearLayout) mView.findViewById(R.id.account_layout);
        my_book_layout = (LinearLayout) mView.findViewById(R.id.my_book_layout);
        message_layout = (LinearLayout) mView.findViewById(R.id.message_layout);
        history_layout = (LinearLayout) mView.findViewById(R.id.history_layout);
        comment_book_layout = (LinearLayout) mView.findViewById(R.id.comment_book_layout);
        setting_layout = (LinearLayout) mView.findViewById(R.id.setting_layout);
        help_layout = (LinearLayout) mView.findViewById(R.id.help_layout);
        ageAddressLayout = (LinearLayout) mView.findViewById(R.id.ageAddressLayout);
        uidLayout = (LinearLayout) mView.findViewById(R.id.uidLayout);
        month_ticket_layout = (LinearLayout) mView.findViewById(R.id.month_ticket_layout);
        personCenterBg = (ImageView) mView.findViewById(R.id.personCenterBg);
        bezierView = (BezierView) mView.findViewById(R.id.bezierView);
        bezierView2 = (BezierView2) mView.findViewById(R.id.bezierView2);
        bezierView3 = (BezierView3) mView.findViewById(R.id.bezierView3);
        accountImg = (ImageView) mView.findViewById(R.id.accountImg);
        monthTicketImg = (ImageView) mView.findViewById(R.id.monthTicketImg);
        myBookImg = (ImageView) mView.findViewById(R.id.myBookImg);
        messageImg = (ImageView) mView.findViewById(R.id.messageImg);
        commentImg = (ImageView) mView.findViewById(R.id.commentImg);
        historyImg = (ImageView) mView.findViewById(R.id.historyImg);
        settingImg = (ImageView) mView.findViewById(R.id.settingImg);
        sign_img = (ImageView) mView.findViewById(R.id.sign_img);
        openVip = (TextView) mView.findViewById(R.id.openVip);
        new_dot = (TextView) mView.findViewById(R.id.new_dot);
        sign_dot = (TextView) mView.findViewById(R.id.sign_dot);
        perfectInformation = (LinearLayout) mView.findViewById(R.id.perfectInformation);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        progress = (TextView) mView.findViewById(R.id.progress);
        toPerfectUserInfo = (TextView) mView.findViewById(R.id.toPerfectUserInfo);
        close = (ImageView) mView.findViewById(R.id.close);
        progressBar1 = (ProgressBar) mView.findViewById(R.id.progressBar1);
        doTask = (ImageView) mView.findViewById(R.id.doTask);
        task_layout = (LinearLayout) mView.findViewById(R.id.task_layout);
        task_num = (TextView) mView.findViewById(R.id.task_num);
        // Starts the waves as soon as their views are found, before the first visibility callback.
        setAnimation();
    }

    /**
     * 设置动画
     */
    private void setAnimation() {
        // Any exception is printed and ignored, so if an earlier wave view throws, the views after
        // it are left unconfigured.
        try {
            bezierView.setLoop(true);
            bezierView.setRate(4);
            bezierView.start();
            bezierView2.setLoop(true);
            bezierView2.setRate(5);
            bezierView2.start();
            bezierView3.setLoop(true);
            bezierView3.setRate(5);
            bezierView3.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this fragment as the login-state receiver, so loginState is called on login and
     * logout. It then routes every clickable view to onClick and loads the images. Everything sits
     * in one try block, so a null view stops the remaining registrations and setImage.
     */
    private void listener() {
        try {
            ListenerManager.getInstance().setLoginSuccess(this);
            user_name.setOnClickListener(this);
            user_head.setOnClickListener(this);
            square_num_layout.setOnClickListener(this);
            fans_num_layout.setOnClickListener(this);
            follow_num_layout.setOnClickListener(this);
            sign_layout.setOnClickListener(this);
            account_layout.setOnClickListener(this);
            my_book_layout.setOnClickListener(this);
            message_layout.setOnClickListener(this);
            history_layout.setOnClickListener(this);
            comment_book_layout.setOnClickListener(this);
            setting_layout.setOnClickListener(this);
            help_layout.setOnClickListener(this);
            month_ticket_layout.setOnClickListener(this);
            openVip.setOnClickListener(this);
            new_dot.setOnClickListener(this);
            toPerfectUserInfo.setOnClickListener(this);
            close.setOnClickListener(this);
            doTask.setOnClickListener(this);
            task_layout.setOnClickListener(this);
            setImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the fields. Entries that need an account
        // first pass AppUtil.isLogin(getActivity()) and do nothing otherwise. Settings, help,
        // profile completion and closing the banner skip that check.
        if (v == user_name) {//点击设置用户数据界面
            if (AppUtil.isLogin(getActivity())) {
                ActivityUtil.toSetUserDataActivity(getActivity());
            }
        } else if (v == user_head) {//点击设置用户数据界面
            if (AppUtil.isLogin(getActivity())) {
                ActivityUtil.toSetUserDataActivity(getActivity());
            }
        } else if (v == square_num_layout) {//我的广场界面
            if (AppUtil.isLogin(getActivity())) {
                ActivityUtil.personCenterToOther(getActivity(), MyPostActivity.class);
            }
        } else if (v == fans_num_layout) {//我的关注界面
            if (AppUtil.isLogin(getActivity())) {
                // The fans entry passes 0 and the follow entry below passes 1 to the same follow
                // screen.
                ActivityUtil.toFollowActivity(getActivity(), 0);
            }
        } else if (v == follow_num_layout) {
            if (AppUtil.isLogin(getActivity())) {
                ActivityUtil.toFollowActivity(getActivity(), 1);
            }
        } else if (v == sign_layout) {//签到界面
            if (AppUtil.isLogin(getActivity())) {
                ActivityUtil.toSignActivity(getActivity());
            }
        } else if (v == account_layout) {//我的钱包界面
            if (AppUtil.isLogin(getActivity())) {
                ActivityUtil.personCenterToOther(getActivity(), AccountActivity.class);
            }
        } else if (v == month_ticket_layout) {//月票界面
            if (AppUtil.isLogin(getActivity())) {
                // Monthly ticket rules are shown as a web page, not a native screen.
                ActivityUtil.toWebViewActivity(getActivity(), "https://s.booksite.example/web_page?p=monthly_ticket_rule_2");
            }
        } else if (v == my_book_layout) {//我的作品界面
            if (AppUtil.isLogin(getActivity())) {
                ActivityUtil.toCommonActivity(getActivity(), MyWorksActivity.class);
            }
        } else if (v == message_layout) {//我的消息界面
            if (AppUtil.isLogin(getActivity())) {
                ActivityUtil.personCenterToOther(getActivity(), MyNewsActivity.class);
            }
        } else if (v == comment_book_layout) {//我的书评界面
            if (AppUtil.isLogin(getActivity())) {
                ActivityUtil.personCenterToOther(getActivity(), MyBookReviewActivity.class);
            }
        } else if (v == history_layout) {//阅读记录
            if (AppUtil.isLogin(getActivity())) {
                ActivityUtil.toCommonActivity(getActivity(), BrowseRecordActivity.class);
            }
        } else if (v == setting_layout) {//设置界面
            ActivityUtil.toFineSettingActivity(getActivity());
        } else if (v == help_layout) {//帮助与反馈
            ActivityUtil.toCommonActivity(getActivity(), HelpAndFeedbackActivity.class);
        } else if (v == openVip) {//vip
            if (AppUtil.isLogin(getActivity())) {
                ActivityUtil.toCommonActivity(getActivity(), OpenVipActivity.class);
            }

        } else if (v == toPerfectUserInfo) {//完善信息
            // Records the analytics event before navigating.
            Util.eventMethod(getActivity(), EventId.HUAXI_PERFECT_INFORMATION, EventId.HUAXI_PERFECT_INFORMATION);
            ActivityUtil.toSetUserDataActivity(getActivity());
        } else if (v == close) {//关闭完善信息提示
            // Hides the banner now and, through showProgress, in later setUserData calls as well.
            showProgress = false;
            Util.eventMethod(getActivity(), EventId.HUAXI_CLOSE_PROGRESSBAR, EventId.HUAXI_CLOSE_PROGRESSBAR);
            perfectInformation.setVisibility(View.GONE);
        } else if (v == doTask) {
            if (AppUtil.isLogin(getActivity())) {
                toTask();
            }
        } else if (v == task_layout) {
            if (AppUtil.isLogin(getActivity())) {
                toTask();
            }
        }
    }

    /**
     * Shared by both the doTask icon and the task row, so the target page is changed in one place.
     */
    private void toTask() {
        ActivityUtil.toWebViewActivity(getActivity(), "https://s.booksite.example/task_novel");
    }

    /**
     * 设置背景
     */
    private void setBg() throws Exception {
        Log.d("personCenterBg", "setBg");
        // Reads the cached "person_center_bg" JSON as a DoubleImg. The remote background is used
        // only when the object exists and both URLs are non-empty; otherwise the bundled image is
        // loaded.
        DoubleImg doubleImg = FileHelper.readObjectFromJsonFile(getActivity(), "person_center_bg", DoubleImg.class);
        if (doubleImg == null || TextUtils.isEmpty(doubleImg.getDoubleImg()) || TextUtils.isEmpty(doubleImg.getThirdImg())) {
            GlideUtils.loadImage(personCenterBg, R.mipmap.new_person_bg, getActivity());
            Log.d("personCenterBg", "个人中心使用本地背景");
        } else {
            // Chooses by device width: 720 is under 1080, so it gets getDoubleImg; 1080 or more
            // gets getThirdImg. The bundled image is also passed to GlideUtils.
            GlideUtils.loadImage(personCenterBg, BaseActivity.deviceWidth < 1080 ? doubleImg.getDoubleImg() : doubleImg.getThirdImg(), getActivity(), R.mipmap.new_person_bg);
        }
    }

    /**
     * Handle visibility of items
     */

    private void showOrGoneItem() {
        // A missing "mode" preference reads as 0, which hides the task, wallet and monthly ticket
        // entries and the task icon. Any other value shows all four.
        if (PreferenceHelper.getInt("mode", 0) == 0) {
            task_layout.setVisibility(View.GONE);
            account_layout.setVisibility(View.GONE);
            month_ticket_layout.setVisibility(View.GONE);
            doTask.setVisibility(View.GONE);
        } else {
            task_layout.setVisibility(View.VISIBLE);
            account_layout.setVisibility(View.VISIBLE);
            month_ticket_layout.setVisibility(View.VISIBLE);
            doTask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置相应item图片
     */

    private void setItem() throws Exception {
        // Reads the cached "person_item" JSON as a CateBean and loads seven entry icons. Each
        // remote icon needs both its small and big URL non-empty, or the bundled icon is used. If
        // the file yields null, nothing is loaded and the layout's own images stay.
        CateBean cateBean = FileHelper.readObjectFromJsonFile(getActivity(), "person_item", CateBean.class);
        if (cateBean != null) {
            // True below 1080 pixels, which picks the small URL of each pair; for example, width
            // 1440 picks the big icon.
            boolean doubleImg = BaseActivity.deviceWidth < 1080;
            if (TextUtils.isEmpty(cateBean.getMy_account_icon()) || TextUtils.isEmpty(cateBean.getMy_account_big_icon())) {
                GlideUtils.loadImage(accountImg, R.mipmap.new_wallet_icon, getActivity());
            } else {
                GlideUtils.loadImage(accountImg, doubleImg ? cateBean.getMy_account_icon() : cateBean.getMy_account_big_icon(), getActivity(), R.mipmap.new_wallet_icon);
            }
            if (TextUtils.isEmpty(cateBean.getMonthly_ticket_icon()) || TextUtils.isEmpty(cateBean.getMonthly_ticket_big_icon())) {
                GlideUtils.loadImage(monthTicketImg, R.mipmap.month_ticket_icon, getActivity());
            } else {
                GlideUtils.loadImage(monthTicketImg, doubleImg ? cateBean.getMonthly_ticket_icon() : cateBean.getMonthly_ticket_big_icon(), getActivity(), R.mipmap.month_ticket_icon);
            }
            if (TextUtils.isEmpty(cateBean.getMy_novel_icon()) || TextUtils.isEmpty(cateBean.getMy_novel_big_icon())) {
                GlideUtils.loadImage(myBookImg, R.mipmap.mybook, getActivity());
            } else {
                GlideUtils.loadImage(myBookImg, doubleImg ? cateBean.getMy_novel_icon() : cateBean.getMy_novel_big_icon(), getActivity(), R.mipmap.mybook);
            }
            if (TextUtils.isEmpty(cateBean.getMessage_icon()) || TextUtils.isEmpty(cateBean.getMessage_big_icon())) {
                GlideUtils.loadImage(messageImg, R.mipmap.new_message_icon, getActivity());
            } else {
                GlideUtils.loadImage(messageImg, doubleImg ? cateBean.getMessage_icon() : cateBean.getMessage_big_icon(), getActivity(), R.mipmap.new_message_icon);
            }
            if (TextUtils.isEmpty(cateBean.getNovel_comment_icon()) || TextUtils.isEmpty(cateBean.getNovel_comment_big_icon())) {
                GlideUtils.loadImage(commentImg, R.mipmap.commentbook, getActivity());
            } else {
                GlideUtils.loadImage(commentImg, doubleImg ? cateBean.getNovel_comment_icon() : cateBean.getNovel_comment_big_icon(), getActivity(), R.mipmap.commentbook);
            }
            if (TextUtils.isEmpty(cateBean.getRead_history_icon()) || TextUtils.isEmpty(cateBean.getRead_history_big_icon())) {
                GlideUtils.loadImage(historyImg, R.mipmap.history_icon, getActivity());
            } else {
                GlideUtils.loadImage(historyImg, doubleImg ? cateBean.getRead_history_icon() : cateBean.getRead_history_big_icon(), getActivity(), R.mipmap.history_icon);
            }
            if (TextUtils.isEmpty(cateBean.getSetting_icon()) || TextUtils.isEmpty(cateBean.getSetting_big_icon())) {
                GlideUtils.loadImage(settingImg, R.mipmap.new_setting_icon, getActivity());
            } else {
                GlideUtils.loadImage(settingImg, doubleImg ? cateBean.getSetting_icon() : cateBean.getSetting_big_icon(), getActivity(), R.mipmap.new_setting_icon);
            }
        }
    }

    /**
     * 个人中心item跳转
     */
    public void toWebView(String url) {
        // A null or empty URL is ignored without any message.
        if (url == null || url.isEmpty()) {
            return;
        }
        ActivityUtil.toWebViewActivity(getActivity(), url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK count; request codes 0x64, 0x09 and 0x01 reload the user
        // data, and other codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0x64:
                case 0x09:
                case 0x01:
                    getUserData();
                    break;
            }
        }

    }


    /**
     * Does nothing when logged out. The request runs on the IO scheduler and its callbacks on the
     * main thread, so they may touch views. Exceptions thrown while setting up the request are
     * printed and swallowed.
     */
    public void getUserData() {
        try {
            if (AppUtil.isLogin(getActivity())) {
                // When offline, the cached UserBean is painted at once. The request is still
                // issued, and if it fails onError paints the cached data and shows the failure.
                boolean isAvailable = NetworkUtil.isAvailable(getActivity());
                if (!isAvailable) {
                    setUserData();
                }
                BookApi.getInstance().service.getUserBean("json").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Base<UserBean>>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Each call overwrites this field, so onDestroy disposes only the most
                        // recent request.
                        userDataDisposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the page is painted from whatever the shared UserBean already
                        // holds, and a failure toast is shown.
                        setUserData();
                        ToastUtil.showToast("加载失败");
                    }

                    @Override
                    public void onNext(Base<UserBean> userModelBase) {
                        // A success code with data commits and repaints; success with null data
                        // changes nothing. NOLOGIN logs the user out locally. Any other code
                        // leaves the page as it is.
                        if (userModelBase.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                            if (userModelBase.getData() != null) {
                                UserBean user = userModelBase.getData();
                                // Must come before setUserData, which reads only
                                // UserBean.getInstance().
                                user.commit();
                                setUserData();
                                // Other subscribers learn of the refresh; this fragment also
                                // receives it in onEventMainThread and resets the unread badge.
                                EventBus.getDefault().post(UpDataUserInfoEnum.UP_DATA_USER_INFO);
                            }
                        } else if (userModelBase.getCode() == ApiCodeEnum.NOLOGIN.getValue()) {
                            AppUtil.clearToken();
                            // The server no longer accepts the token, so the stored token is
                            // cleared and the page returns to its logged-out form.
                            setUserDataNull();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户信息
     */
    public void setUserData() {
        try {
            ageAddressLayout.setVisibility(View.VISIBLE);
            uidLayout.setVisibility(View.VISIBLE);
            user_name.setSelected(true);
            if (!TextUtils.isEmpty(UserBean.getInstance().getUser_avatar())) {
                GlideUtils.loadAvatar(user_head, UserBean.getInstance().getUser_avatar(), getActivity());
            } else {
                GlideUtils.loadImage(user_head, R.mipmap.fine_user_head, getActivity());
            }
            user_name.setText(UserBean.getInstance().getUser_nickname());
            user_id.setText("UID:" + UserBean.getInstance().getUser_id());
            money_num.setText(UserBean.getInstance().getUser_real_point() + "花贝" + " / " + UserBean.getInstance().getUser_false_point() + "花瓣");
            // A birthday of 0 means unset and leaves the age label as it was. Non-zero values are
            // in seconds and are multiplied by 1000L to give the milliseconds Date expects.
            if (UserBean.getInstance().getUser_birthday() != 0L) {
                Date date = new Date(UserBean.getInstance().getUser_birthday() * 1000L);
                user_age.setText(Util.getAgeByBirthday(date) + "岁");
            }
            sign_num.setText("签到" + UserBean.getInstance().getContinuous_signin_days() + "天");
            follow_num.setText(Util.getTenFloat(UserBean.getInstance().getUser_follow()));
            fans_num.setText(Util.getTenFloat(UserBean.getInstance().getUser_fans()));
            square_num.setText(Util.getTenFloat(UserBean.getInstance().getUser_post()));
            message_num.setText(Util.getTenFloat(UserBean.getInstance().getUnread_msg_num()));
            month_ticket_num.setText(UserBean.getInstance().getMonthly_ticket() + "张 月底清零");
            // The unread badge is hidden at zero and shown for any other count.
            if (UserBean.getInstance().getUnread_msg_num() == 0) {
                message_num.setVisibility(View.GONE);
            } else {
                message_num.setVisibility(View.VISIBLE);
            }
            user_readTime.setText("累积读" + Util.secondToHour(UserBean.getInstance().getTotal_duration()) + " / " + "今日已读" + Util.secondToHour(UserBean.getInstance().getToday_duration()));
            // The works entry appears only when is_author is exactly 1.
            if (UserBean.getInstance().getIs_author() == 1) {
                my_book_layout.setVisibility(View.VISIBLE);
            } else {
                my_book_layout.setVisibility(View.GONE);
            }
            // Any non-zero monthly_type shows the VIP label.
            if (UserBean.getInstance().getMonthly_type() != 0) {
                userVip.setVisibility(View.VISIBLE);
            } else {
                userVip.setVisibility(View.GONE);
            }
            sign_dot.setVisibility(UserBean.getInstance().getIssign() == 1 ? View.GONE : View.VISIBLE);
            // At 100 the banner is hidden. Below 100 it is shown and positioned only if the user
            // has not closed it. Values above 100 leave the banner's visibility unchanged, but the
            // bar is still set below.
            if (UserBean.getInstance().getInfo_percent() == 100) {
                perfectInformation.setVisibility(View.GONE);
            } else if (UserBean.getInstance().getInfo_percent() < 100 && showProgress) {
                progress.setText(UserBean.getInstance().getInfo_percent() + "%");
                perfectInformation.setVisibility(View.VISIBLE);
                // Completion at or below 40 is placed as if it were 60. For example, a 500-pixel
                // bar at 30% uses 60, giving width 300 and a left margin of 315; at 80% the width
                // is 400 and the margin is 420. Before layout, getWidth returns 0 and the margin
                // is 0.
                int percent = UserBean.getInstance().getInfo_percent() <= 40 ? 60 : UserBean.getInstance().getInfo_percent();
                int width = progressBar1.getWidth() * percent / 100;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progress.getLayoutParams();
                layoutParams.setMargins((int) (width * 1.05), 0, 0, 0);
                progress.setLayoutParams(layoutParams);
            }
            progressBar.setProgress(UserBean.getInstance().getInfo_percent());
            // The sign icon animation takes 500 and whether the user has signed, so the icon's
            // state follows the same issign flag as sign_dot.
            AnimationUtil.setRotationSignIcon(sign_img, 500, UserBean.getInstance().getIssign() == 1);
            haveNewVersion();
            // For an account with no bound mobile, the first_bind flag decides the path. When it
            // is set, the current token is copied to "token2", the flag is cleared so this happens
            // once, and the bind phone screen opens. Otherwise the token is cleared and the page
            // is reset, so such an account is logged out on any later repaint.
            if (UserBean.getInstance().getUser_mobile_is_bind() == 0 && PreferenceHelper.getBoolean("first_bind", false)) {
                if (!TextUtils.isEmpty(AppUtil.getToken())) {
                    Log.d("bindSuccess", "备份token2");
                    PreferenceHelper.putString("token2", AppUtil.getToken());
                }
                PreferenceHelper.putBoolean("first_bind", false);
                ActivityUtil.toBindPhoneActivity(getActivity());
            } else if (UserBean.getInstance().getUser_mobile_is_bind() == 0) {
                Log.d("bindSuccess", "token被清除掉");
                AppUtil.clearToken();
                setUserDataNull();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置当用户未登录或者退出的时候
     */
    public void setUserDataNull() {
        try {
            showProgress = true;
            GlideUtils.loadImage(user_head, R.mipmap.fine_user_head, getActivity());
            user_name.setSelected(false);
            user_name.setText("点击登录");
            user_id.setText("");
            message_num.setVisibility(View.GONE);
            my_book_num.setText("");
            money_num.setText("");
            month_ticket_num.setText("");
            user_age.setText("0岁");
            user_address.setText("未知");
            fans_num.setText("0");
            follow_num.setText("0");
            square_num.setText("0");
            user_id.setText("UID:123456");
            ageAddressLayout.setVisibility(View.GONE);
            uidLayout.setVisibility(View.INVISIBLE);
            follow_num.setText("0");
            fans_num.setText("0");
            square_num.setText("0");
            message_num.setText("0");
            sign_num.setText("签到有奖");
            my_book_layout.setVisibility(View.GONE);
            userVip.setVisibility(View.GONE);
            sign_dot.setVisibility(View.VISIBLE);
            perfectInformation.setVisibility(View.GONE);
            // The single-argument form is used for the logged-out state, unlike the flag-based
            // call in setUserData.
            AnimationUtil.setRotationSignIcon(sign_img);
            haveNewVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets new_dot from AppUtil.haveNewVersion; called from both painters and from the new-version
     * event.
     */
    private void haveNewVersion() {//是否有新版本
        if (AppUtil.haveNewVersion(getActivity())) {
            new_dot.setVisibility(View.VISIBLE);
        } else {
            new_dot.setVisibility(View.GONE);
        }
    }

    /**
     * UP_DATA_USER_INFO shows the raw unread count, or hides the badge when the count is zero. Any
     * other value, such as the LOGIN_OUT posted from loginState, hides it. The null checks cover
     * events that arrive before the views are looked up.
     */
    public void onEventMainThread(UpDataUserInfoEnum upDataUserInfoEnum) {
        if (upDataUserInfoEnum == UpDataUserInfoEnum.UP_DATA_USER_INFO) {
            if (UserBean.getInstance().getUnread_msg_num() != 0 && message_num != null) {
                message_num.setText(UserBean.getInstance().getUnread_msg_num() + "");
                message_num.setVisibility(View.VISIBLE);
            } else if (message_num != null) {
                message_num.setVisibility(View.GONE);
            }
        } else {
            if (message_num != null) {
                message_num.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(HaveNewVersionEnum haveNewVersionEnum) {//检测到新版本
        haveNewVersion();
    }

    /**
     * A fresh token triggers a full refetch of the user record.
     */
    public void onEventMainThread(GetToken getToken) {//拿到新token，更新用户数据
        getUserData();
    }

    public void onEventMainThread(RemindBindPhone remindBindPhone) {
        if (remindBindPhone == RemindBindPhone.WECHAT_LOGIN) {//微信登录
            // Asks Util to load the user info with argument 2.
            Util.getUserInfo(2);
        } else if (remindBindPhone == RemindBindPhone.REMIND_BIND_PHONE) {//提醒绑定手机
            if (AppUtil.isLogin() && TextUtils.isEmpty(UserBean.getInstance().getUser_mobile())) {
            }
        }
    }

    /**
     * Ignored while the fragment is detached from its activity. State 1 refetches the user data.
     * State 2 resets the page and posts LOGIN_OUT, which this fragment's own handler turns into a
     * hidden badge. Any other state is ignored.
     */
    @Override
    public void loginState(int state) {//state=1表示登录成功。state=2表示退出登录
        if (getActivity() == null) {

        } else if (state == 1) {
            getUserData();
        } else if (state == 2) {
            setUserDataNull();
            EventBus.getDefault().post(UpDataUserInfoEnum.LOGIN_OUT);
        }
    }

    /**
     * Runs only when an activity is attached and the background view has been looked up. setBg
     * runs before setItem, so an exception in setBg skips the icons; either way the exception is
     * printed and swallowed.
     */
    public void setImage() {
        try {
            if (getActivity() != null && personCenterBg != null) {
                setBg();
                setItem();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters from the bus, pairing with the register call in findViewId, and disposes the
     * pending request so its callbacks no longer reach the destroyed views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (userDataDisposable != null) {
            userDataDisposable.dispose();
        }
    }
}
