package com.dormetro.booklibrary.ui.activity;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.enumeration.MessageJumpEnum;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.adapter.HomePageTabAdapter;
import com.dormetro.booklibrary.ui.fragment.NewsFragment;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.ToastUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 我的消息
 */

public class MyNewsActivity extends TitleActivity {
    private SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    private ImageView backImageView;
    private TextView allRead;


    private List<String> titles;
    private List<Fragment> fragments;

    @Override
    public void addContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_my_news, null);
        mContainerLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        if (!AppUtil.isLogin(this)) {
        }

        // Registered here and unregistered in onDestroy. The onEventMainThread methods below
        // receive unread counts and close requests through this registration.
        EventBus.getDefault().register(this);

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        allRead = (TextView) findViewById(R.id.allRead);
    }

    @Override
    public void configViews() throws Exception {
        super.configViews();
        mTitleLayout.setVisibility(View.GONE);
        listener();
        initFragment();
    }

    private void listener() {
        backImageView.setOnClickListener(this);
        allRead.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == backImageView) {
            setResult(RESULT_OK);
            finish();

        } else if (v == allRead) {
            // Only the system-notice count held in UserBean decides whether the confirm dialog is
            // offered.
            if (UserBean.getInstance().getUnread_msg_num() == 0) {
                ToastUtil.showToast("暂无未读消息");
            } else {
                showClearMessageDialog();
            }
        }
    }

    private void initFragment() {
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        titles.add("系统通知");
        titles.add("消息");
        // Tab 0 holds system notices and tab 1 other messages. These indexes are the badge
        // positions used by showMeg and hideMeg.
        fragments.add(NewsFragment.newInstance(0));
        fragments.add(NewsFragment.newInstance(1));
        viewPager.setAdapter(new HomePageTabAdapter(getSupportFragmentManager(), titles, fragments,
                1));
        viewPager.setOffscreenPageLimit(0);
        tabLayout.setViewPager(viewPager);

    }

    /**
     * Shows a badge with num on tab pos. It is ignored until the tabs exist, or when pos is beyond
     * the fragment list. Each tab gets its own horizontal badge offset.
     */
    public void showMeg(int pos, int num) {
        if (tabLayout != null && fragments != null && fragments.size() > pos) {
            tabLayout.showMsg(pos, num);
            tabLayout.getMsgView(pos).setBackgroundColor(getResources().getColor(R.color.news_count_bg));
            if (pos == 0) {
                tabLayout.setMsgMargin(pos, 28, 0);
            } else {
                tabLayout.setMsgMargin(pos, 43, 0);
            }
        }
    }

    private void hideMeg(int pos) {
        if (tabLayout != null && fragments != null && fragments.size() > pos) {
            tabLayout.hideMsg(pos);
        }

    }

    /**
     * EventBus delivers this on the main thread. Tab 1 shows the sum of four unread counts: 2
     * square comments, 1 novel comment, 0 square supports and 3 novel supports give a badge of 6.
     * A zero total hides the badge.
     */
    public void onEventMainThread(Base bean) {
        if (bean != null) {
            if (bean.getUnread_msg_num() != 0) {
                showMeg(0, bean.getUnread_msg_num());
            } else {
                hideMeg(0);
            }
            if ((bean.getUnread_square_comment_num() + bean.getUnread_novel_comment_num()
                    + bean.getUnread_square_support_num() + bean.getUnread_novel_support_num()) != 0) {
                showMeg(1, (bean.getUnread_square_comment_num() + bean.getUnread_novel_comment_num()
                        + bean.getUnread_square_support_num() + bean.getUnread_novel_support_num()));
            } else {
                hideMeg(1);
            }
        }
    }


    /**
     * Any posted MessageJumpEnum closes this screen.
     */
    public void onEventMainThread(MessageJumpEnum messageJumpEnum) {
        Log.d("messageJumpEnum", "销毁消息activity");
        finish();
    }


    /**
     * 清除所有消息提醒
     */
    private void showClearMessageDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.book_reader_prompt))
                .setMessage(getResources().getString(R.string.clear_message_title))
                .setNegativeButton(
                        getResources().getString(R.string.clear_message_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(
                        getResources().getString(R.string.clear_message_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                messageAllRead();
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();

    }

    /**
     * 清空红点数据与恢复
     */
    private void messageAllRead() {
        // On success, an all-zero Base is posted, which this activity's own handler turns into
        // hiding both badges. The cached system count is also zeroed, so the next tap shows the
        // no-unread toast instead of the dialog.
        BookApi.getInstance().service.user_readAllMsg("json").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Base>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Base bean) {
                if (bean != null) {
                    if (bean.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                        Base base = new Base<>();
                        base.setUnread_msg_num(0);
                        base.setUnread_novel_comment_num(0);
                        base.setUnread_novel_support_num(0);
                        base.setUnread_square_comment_num(0);
                        base.setUnread_square_support_num(0);
                        UserBean.getInstance().setUnread_msg_num(0);
                        EventBus.getDefault().post(base);
                        ToastUtil.showToast("已读成功");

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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, back included, reports RESULT_OK to the caller before normal key handling.
        setResult(RESULT_OK);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register in findViewId so the finished activity stops
        // receiving events.
        EventBus.getDefault().unregister(this);

    }
}
