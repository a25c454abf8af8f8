/*
 * Shows the daily sign-in screen: a horizontal strip of days, the streak and reward counts, and a
 * sign button, drawn over animated clouds and a sun, with an alternate festival skin. configViews
 * sets click listeners, builds the empty adapter list, asks SignInUtil for sign info and then
 * starts the animations. Results come back as EventBus events. A SignBean redraws the screen
 * through setSignInfo, a successful SignEnum marks today as signed and asks for fresh info, and a
 * SetNoticeBean flips the reminder toggle. The activity registers in findViewId and unregisters in
 * onDestroy.
 */
package com.dormetro.booklibrary.ui.activity;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.base.BaseActivity;
import com.dormetro.booklibrary.enumeration.SignEnum;
import com.dormetro.booklibrary.model.SetNoticeBean;
import com.dormetro.booklibrary.model.SignBean;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.adapter.SignAdapter;
import com.dormetro.booklibrary.util.AnimationUtil;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.SignInUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SignActivity extends TitleActivity{
    private RecyclerView recyclerView;
    private TextView signNum;
    private TextView rewardHint;
    private TextView appendNum;
    private TextView totalNum;
    private TextView signBtn;
    private TextView signRule;
    private TextView day;
    private EditText edit;
    private ImageView cloudOne;
    private ImageView cloudTwo;
    private ImageView cloudThree;
    private ImageView cloudFour;
    private ImageView cloudFive;
    private ImageView sun;
    private ImageView signBg;
    private RelativeLayout sunLayout;
    private TextView rightText;
    private ImageView backImg;
    private SignAdapter adapter;
    /**
     * Stays true until the first non-empty day list has been applied. Only that first pass sets
     * the button state and scrolls to today; later refreshes rewrite only the reward line.
     */
    private boolean isFirstSetData = true;
    /**
     * Marker placed inside the reward line by rewardText. It switches to the signed form when
     * today is found signed in the day list, or when a sign-success event arrives.
     */
    private String signText = "可";
    /**
     * Set only by setImage, when the festival skin is applied; rewardText then picks the festival
     * amount colour.
     */
    private boolean isNewYear = false;
    /**
     * The same reference is held by SignAdapter, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<SignBean.ListBean> list;

    private SignInUtil signInUtil;

    @Override
    public void initData() throws Exception {
        // The layout draws its own header (backImg and rightText), so the inherited title bar is
        // hidden.
        mTitleLayout.setVisibility(View.GONE);
    }
    @Override
    public void addContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_sign, null);
        mContainerLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        // The onEventMainThread handlers below receive the replies to SignInUtil calls only while
        // the activity is registered; it unregisters in onDestroy.
        EventBus.getDefault().register(this);
        backImg = (ImageView) findViewById(R.id.backImg);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        rightText = (TextView) findViewById(R.id.rightText);
        signNum = (TextView) findViewById(R.id.signNum);
        rewardHint = (TextView) findViewById(R.id.rewardHint);
        appendNum = (TextView) findViewById(R.id.appendNum);
        totalNum = (TextView) findViewById(R.id.totalNum);
        signBtn = (TextView) findViewById(R.id.signBtn);
        signRule = (TextView) findViewById(R.id.signRule);
        day = (TextView) findViewById(R.id.day);
        edit = (EditText) findViewById(R.id.edit);
        cloudOne = (ImageView) findViewById(R.id.cloudOne);
        cloudTwo = (ImageView) findViewById(R.id.cloudTwo);
        cloudThree = (ImageView) findViewById(R.id.cloudThree);
        cloudFour = (ImageView) findViewById(R.id.cloudFour);
        cloudFive = (ImageView) findViewById(R.id.cloudFive);
        sun = (ImageView) findViewById(R.id.sun);
        signBg = (ImageView) findViewById(R.id.signBg);
        sunLayout = (RelativeLayout) findViewById(R.id.sunLayout);

    }
    @Override
    public void configViews() throws Exception {
        super.configViews();
        // The adapter must exist before setData, because a SignBean reply refills list and calls
        // adapter.notifyDataSetChanged.
        listener();
        setAdapter();
        setData();
        setAnimation();
    }

    private void setAnimation() throws Exception {
        // The festival images are swapped in before the animations start, so the animated views
        // already show the festival artwork.
        if (AppUtil.isFestival(SignActivity.this)) {
            setImage();
        }
        // Each cloud gets a different duration, from 2500 to 3200, so the clouds drift out of
        // step.
        AnimationUtil.setCloudAnimation(cloudOne, 3200);
        AnimationUtil.setCloudAnimation(cloudTwo, 2800);
        AnimationUtil.setCloudAnimation(cloudThree, 2900);
        AnimationUtil.setCloudAnimation(cloudFour, 2500);
        AnimationUtil.setCloudAnimation(cloudFive, 3100);
        AnimationUtil.setSunAnimation(sun);
        AnimationUtil.setSunLayoutAnimation(sunLayout);
    }

    private void setImage() {
        isNewYear = true;
        signBg.setImageResource(R.mipmap.sign_bg1);
        signBtn.setBackgroundResource(R.mipmap.sign_btn_bg);
        signBtn.setTextColor(ContextCompat.getColor(SignActivity.this,R.color.new_year_sign_text_color));
        cloudOne.setImageResource(R.mipmap.cloud_one_img1);
        cloudTwo.setImageResource(R.mipmap.cloud_two_img1);
        cloudThree.setImageResource(R.mipmap.cloud_three_img1);
        cloudFour.setImageResource(R.mipmap.cloud_four_img1);
        cloudFive.setImageResource(R.mipmap.cloud_five_img1);
        sun.setImageResource(R.mipmap.sun_img1);
        sunLayout.setBackgroundResource(R.drawable.sun_light_bg1);
        signNum.setTextColor(ContextCompat.getColor(SignActivity.this,R.color.new_year_day_color));
        day.setTextColor(ContextCompat.getColor(SignActivity.this,R.color.new_year_day_color));
        // The cast expects the day label's background to be a GradientDrawable. setStroke redraws
        // its 1dp border in the festival day colour.
        GradientDrawable dayBackground = (GradientDrawable)day.getBackground();
        dayBackground.setStroke(Util.dp2px(SignActivity.this,1.0f),ContextCompat.getColor(SignActivity.this,R.color.new_year_day_color));
    }

    private void setAdapter() {
        list = new ArrayList<>();
        // Horizontal and not reversed, so position 0 is the leftmost day.
        recyclerView.setLayoutManager(new LinearLayoutManager(
                SignActivity.this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new SignAdapter(SignActivity.this,list);
        recyclerView.setAdapter(adapter);
    }

    private void listener() {
        backImg.setOnClickListener(this);
        rightText.setOnClickListener(this);
        signBtn.setOnClickListener(this);
        signNum.setOnClickListener(this);
    }
    private void setData() {
        try {
            // The reminder toggle is shown selected when the user's sign_notice flag is 1.
            rightText.setSelected(UserBean.getInstance().getSign_notice() ==
                    1);
            signInUtil = new SignInUtil(SignActivity.this);
            // The views change only when a SignBean event reaches onEventMainThread, which passes
            // it on to setSignInfo.
            signInUtil.getSignInfo();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setSignInfo(SignBean signBean) {
        if (signBean != null){
            try {
                // Concatenating with an empty string turns the int day count into text for
                // setText.
                signNum.setText(""+signBean.getContinuous_signin_days());
                // Html.fromHtml styles only the number, in bold and colour, inside each sentence.
                String appendHtml = "再签到<strong><font color='#FF6766'>"+
                        signBean.getGet_reward_days() +
                        "</font></strong>天可领礼品";
                String totalHtml = "已累积获得<strong><font color='#35C0AD'>"+
                        signBean.getTotal_reward_num() +
                        "</font></strong>花瓣";
                Spanned appendText = Html.fromHtml(appendHtml);
                Spanned totalText = Html.fromHtml(totalHtml);
                appendNum.setText(appendText);
                totalNum.setText(totalText);
                // A null or empty day list leaves the old list and scroll position alone; only the
                // counts and the reward line are refreshed.
                if (signBean.getList() != null && signBean.getList().size() != 0){
                    list.clear();
                    list.addAll(signBean.getList());
                    adapter.notifyDataSetChanged();
                    // After the first fill, the button state comes from the sign event instead, so
                    // only the reward line is rewritten and the scan below is skipped.
                    if (!isFirstSetData){
                        rewardText(signBean.getToday_reward_num());
                        return;
                    }
                    isFirstSetData = false;
                    for (int position = 0; position < list.size(); position ++){
                        SignBean.ListBean listBean = list.get(position);
                        // The day flagged is_today decides the button. If it is signed, the button
                        // is deselected and reads as signed; if not, it stays selectable.
                        if (listBean.getIs_today() == 1){
                            if (listBean.getIs_sign() == 1){
                                setSignBtnText(false);
                                signText = "已";
                            }else {
                                setSignBtnText(true);
                                signText = "可";
                            }
                            // Picks a scroll target from today's position. With 30 days: today at
                            // 10 gives 10>3 and 20>3, so the target is 6; today at 28 leaves 2 ≤
                            // 3, so the target is 21; today at 2 matches neither branch and no
                            // scroll happens.
                            if (position > 3 && (list.size() - position) > 3) {
                                smoothScrollToPosition(position-4);
                            } else if ((list.size() - position) <= 3){
                                smoothScrollToPosition(position-7);

                            }
                        }
                    }
                }
                // Reached on the first fill, and also when the day list is null or empty.
                rewardText(signBean.getToday_reward_num());

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void rewardText(int num) throws Exception {
        if (rewardHint != null){
            // The amount colour follows the skin chosen in setImage.
            String amountColor = isNewYear ? "#980000" : "#35C0AD";
            // The img src holds the drawable's resource id as decimal text, which the ImageGetter
            // below turns back into a drawable.
            String html = "今日签到"+ signText +
                    "获得: <img src=\'" +
                    R.mipmap.bookshelf_huaban +
                    "\'/>" + " <strong><font color='"+ amountColor + "'>"+
                    num +
                    "</font></strong>花瓣";
            Spanned rewardLine = Html.fromHtml(html, new Html.ImageGetter(){
                @Override
                public Drawable getDrawable(String source) {
                    // The source string is the resource id written into the html above, so
                    // parseInt recovers it.
                    int resId = Integer.parseInt(source);
                    Drawable drawable = getResources().getDrawable(resId);
                    // An image span needs bounds; using the intrinsic size draws the petal icon at
                    // its natural size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    return drawable;
                }
            },null);
            rewardHint.setText(rewardLine);
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == backImg){
            // onBackPressed returns the same RESULT_OK, so the caller gets the same result
            // whichever way the user leaves.
            setResult(RESULT_OK);
            finish();
        }else if (v == rightText){
            // Requests the opposite of the current setting. The stored flag and the toggle change
            // only when a SetNoticeBean event confirms it.
            signInUtil.setNotice(UserBean.getInstance().getSign_notice() ==
                    1 ? 0 : 1);
        }else if (v == signBtn){
            // Selected means today can still be signed (setSignBtnText(true)). The dialog opened
            // here is closed by the SignBean or SignEnum handler.
            if (signBtn.isSelected()){
                showDialog();
                signInUtil.toSign();
            }else {
                ToastUtil.showToast("今日已签到,明天再来吧");
            }
        }else if (v == signNum){
        }
    }
    /**
     * 滑到指定位置
     * @param pos
     */
    public void smoothScrollToPosition(final int pos) {
        // Targets at or past the list size are ignored. If pos is on screen, it scrolls by (pos+1)
        // item widths, taking one item as a seventh of the device width: on a 1080px screen, pos 6
        // scrolls 154*7 = 1078px. Otherwise it jumps straight to pos+1 without animation.
        Log.d("smoothScrollToPosition1", "===pos===" + pos);
        if (recyclerView != null) {
            if (pos < list.size()) {
                final LinearLayoutManager linearLayoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                if (pos <= lastVisibleItemPosition && pos >= firstVisibleItemPosition) {
                    int width = BaseActivity.deviceWidth / 7;
                    recyclerView.smoothScrollBy((pos+1) * width, 0);
                    Log.d("smoothScrollToPosition", "toX===" + (pos+1) * width + "===pos===" + pos);
                } else {
                    recyclerView.scrollToPosition(pos + 1);
                }
                return;
            }
        }
    }
    public void onEventMainThread(SignBean signBean) {
        // Closes the dialog opened for signing before redrawing with the new data.
        if (signBean != null){
            dismissDialog();
            setSignInfo(signBean);
        }
    }
    public void onEventMainThread(SignEnum signEnum) {
        // On success the button and marker switch at once, then info is requested again so the
        // counts refresh through the SignBean path. Once the day list has been applied, that
        // refresh only rewrites the reward line, so the state set here stays.
        if (signEnum == SignEnum.SIGN_ENUM){
            dismissDialog();
            setSignBtnText(false);
            signText = "已";
            signInUtil.getSignInfo();
            Util.getUserInfo(0);
        }

    }
    public void onEventMainThread(SetNoticeBean setNoticeBean) {
        if (setNoticeBean != null){
            // Only the bean's presence matters: the stored flag is flipped and committed, and the
            // toggle's selected state is flipped to match.
            UserBean.getInstance().setSign_notice(UserBean.getInstance().getSign_notice() ==
                    1 ? 0 : 1);
            UserBean.getInstance().commit();
            rightText.setSelected(rightText.isSelected() ? false : true);
        }
    }
    /**
     * canSign true means signing is still possible. Button text is only changed for the signed state.
     * The festival skin reverts to the normal button style once signed.
     */
    private void setSignBtnText(boolean canSign){
        if (signBtn != null){
            // onClick reads this selected state to decide whether a sign request is allowed.
            signBtn.setSelected(canSign);
            if (!canSign){
                if (AppUtil.isFestival(this)) {
                    signBtn.setBackgroundResource(R.drawable.sign_btn_bg);
                    signBtn.setTextColor(ContextCompat.getColor(SignActivity.this,
                            R.color.c13_themes_color));
                }
                signBtn.setText("已签到");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Returns the same result code as the back image in onClick.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
