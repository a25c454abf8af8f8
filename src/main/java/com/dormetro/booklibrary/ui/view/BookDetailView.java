/*
 * Binds a book-detail screen's views to server data and routes the screen's clicks. The
 * constructor finds every view in the hosting activity and attaches listeners. initData must then
 * supply the book id and presenter, and it builds the two comment tabs. The presenter calls back
 * through setData, setCommentList and setBookMulu. setData keeps the response in bean and fills
 * the header, keyword chips, chapter preview, rank list and shelf state from it, and several click
 * handlers do nothing until bean is set. Offer countdowns run in an inner CountDownTimer, and only
 * one timer at a time is held in timeCount.
 */
package com.dormetro.booklibrary.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.luck.picture.lib.tools.ScreenUtils;
import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.config.HuaXiSDK;
import com.dormetro.booklibrary.database.BookDb;
import com.dormetro.booklibrary.enumeration.BookEnum;
import com.dormetro.booklibrary.model.AddBookModel;
import com.dormetro.booklibrary.model.BookCommentBean;
import com.dormetro.booklibrary.model.response.BookChapterResponse;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.activity.BookDetailActivity;
import com.dormetro.booklibrary.ui.adapter.HomePageTabAdapter;
import com.dormetro.booklibrary.ui.dialog.AddBookCommentDialog;
import com.dormetro.booklibrary.ui.dialog.RewardDialog;
import com.dormetro.booklibrary.ui.fragment.CommentListFragment;
import com.dormetro.booklibrary.ui.presenter.BookDetailPresenter;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.BookUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.ScreenUtil;
import com.dormetro.booklibrary.util.TimeUtil;
import com.dormetro.booklibrary.util.Util;
import com.dormetro.booklibrary.widget.ExpandTextView;
import com.dormetro.booklibrary.widget.RatingBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the presenter's view through CallBackDetailData, as the single click listener for the
 * screen's buttons, and as the result callback for both comment tab fragments. Fields hold views
 * found in the activity layout plus the last loaded detail response in bean, which most later
 * methods read.
 */
public class BookDetailView implements CallBackDetailData, View.OnClickListener, CommentListFragment.GetCommentDataResult {

    /**
     * Paging cursor for comments. Zero means the next page replaces the list; after each non-empty
     * page it holds the reply time of that page's last comment.
     */
    private long firstTime = 0;
    public BookDetailResponse bean;
    public ImageView book_cover, vip_book, qy_book, author_avatar, dashang_image, yuepiao_image, zan_image, right_next1, right_next2;
    public TextView book_name, author_name, score, score_people_num, book_baoyue,
            book_status, total_word_num, tv_text, book_zhekou, book_xianmian_time,
            dashang_text, dashang_num, yuepiao_text, yuepiao_num,
            zan_text, zan_num, chapter_total, tv_sort, shouhu_rank, fans_rank,
            hot_comment, new_comment, add_comment, tv_shelf, start_reader;
    public LinearLayout add_shelf, linear_lable, open_mulu, linear_chapter,
            linear_fans_group, linear_fans, linear_xianmian;
    public RatingBar ratingBar;
    public RelativeLayout relative_dashang, relative_yuepiao, relative_zan;
    private View rank_bottom_line1, rank_bottom_line2;
    private BookDb bookDb;
    public TimeCount timeCount;
    private SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    private List<String> titles;
    private List<Fragment> fragments;
    /**
     * Comments gathered across pages; cleared only when a page arrives while firstTime is zero.
     */
    private List<BookCommentBean> list = new ArrayList<>();
    private long stopTime;
    private BookDetailPresenter presenter;
    /**
     * Set by RankLayoutShow even before detail loads, and handed to the fans screen so that screen
     * opens on the tab last chosen here.
     */
    private int type = 0;//0-守护 1-粉丝
    public BookDetailActivity activity;
    private ExpandTextView book_detail;
    private RelativeLayout download_btn;
    /**
     * Last chapter list received in setBookMulu, kept so onAllChapterSort can refill an emptied
     * display list.
     */
    private List<BookChapterResponse> mChapterList;
    private int bookId;

    /**
     * Looks up views and attaches listeners at once, so the activity's content view must already
     * be set; bookId and presenter stay unset until initData.
     */
    public BookDetailView(final BookDetailActivity activity) {
        this.activity = activity;
        bookDb = new BookDb(activity);
        initView();
        initListener();
    }

    /**
     * Must run before getCommentList, setData or deleteComm, which call presenter without a null
     * check.
     */
    public void initData(int bookId, BookDetailPresenter presenter) {
        this.bookId = bookId;
        this.presenter = presenter;
        initFragment();
    }

    public void initView() {
        ratingBar = (RatingBar) activity.findViewById(R.id.ratingBar);
        book_cover = (ImageView) activity.findViewById(R.id.book_cover);
        vip_book = (ImageView) activity.findViewById(R.id.vip_book);
        qy_book = (ImageView) activity.findViewById(R.id.qy_book);
        author_avatar = (ImageView) activity.findViewById(R.id.author_avatar);
        dashang_image = (ImageView) activity.findViewById(R.id.dashang_image);
        yuepiao_image = (ImageView) activity.findViewById(R.id.yuepiao_image);
        zan_image = (ImageView) activity.findViewById(R.id.zan_image);
        right_next1 = (ImageView) activity.findViewById(R.id.right_next1);
        right_next2 = (ImageView) activity.findViewById(R.id.right_next2);
        book_name = (TextView) activity.findViewById(R.id.book_name);
        author_name = (TextView) activity.findViewById(R.id.author_name);
        score = (TextView) activity.findViewById(R.id.score);
        score_people_num = (TextView) activity.findViewById(R.id.score_people_num);
        book_status = (TextView) activity.findViewById(R.id.book_status);
        total_word_num = (TextView) activity.findViewById(R.id.total_word_num);
        tv_text = (TextView) activity.findViewById(R.id.tv_text);
        book_zhekou = (TextView) activity.findViewById(R.id.book_zhekou);
        book_baoyue = (TextView) activity.findViewById(R.id.book_baoyue);
        book_detail = (ExpandTextView) activity.findViewById(R.id.book_detail);
        // Intro width is the screen width less 40dp; for example, a 1080px screen at density 3
        // gives 1080 - 120 = 960px.
        int introWidth = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 40);
        book_detail.initWidth(introWidth);
        book_xianmian_time = (TextView) activity.findViewById(R.id.book_xianmian_time);
        dashang_text = (TextView) activity.findViewById(R.id.dashang_text);
        dashang_num = (TextView) activity.findViewById(R.id.dashang_num);
        yuepiao_text = (TextView) activity.findViewById(R.id.yuepiao_text);
        yuepiao_num = (TextView) activity.findViewById(R.id.yuepiao_num);
        zan_text = (TextView) activity.findViewById(R.id.zan_text);
        zan_num = (TextView) activity.findViewById(R.id.zan_num);
        chapter_total = (TextView) activity.findViewById(R.id.chapter_total);
        tv_sort = (TextView) activity.findViewById(R.id.tv_sort);
        shouhu_rank = (TextView) activity.findViewById(R.id.shouhu_rank);
        fans_rank = (TextView) activity.findViewById(R.id.fans_rank);
        rank_bottom_line1 = activity.findViewById(R.id.rank_bottom_line1);
        rank_bottom_line2 = activity.findViewById(R.id.rank_bottom_line2);
        add_comment = (TextView) activity.findViewById(R.id.goto_comment);
        tabLayout = (SlidingTabLayout) activity.findViewById(R.id.tabLayout_detail);
        viewPager = (ViewPager) activity.findViewById(R.id.view_pager);
        tv_shelf = (TextView) activity.findViewById(R.id.tv_shelf);
        start_reader = (TextView) activity.findViewById(R.id.start_reader);
        relative_zan = (RelativeLayout) activity.findViewById(R.id.relative_zan);
        relative_dashang = (RelativeLayout) activity.findViewById(R.id.relative_dashang);
        relative_yuepiao = (RelativeLayout) activity.findViewById(R.id.relative_yuepiao);
        linear_xianmian = (LinearLayout) activity.findViewById(R.id.linear_xianmian);
        linear_chapter = (LinearLayout) activity.findViewById(R.id.linear_chapter);
        linear_fans_group = (LinearLayout) activity.findViewById(R.id.linear_fans_group);
        linear_fans = (LinearLayout) activity.findViewById(R.id.linear_fans);
        open_mulu = (LinearLayout) activity.findViewById(R.id.open_mulu);
        add_shelf = (LinearLayout) activity.findViewById(R.id.add_shelf);
        linear_lable = (LinearLayout) activity.findViewById(R.id.linear_lable);
        download_btn = (RelativeLayout) activity.findViewById(R.id.download_btn);
    }

    /**
     * Builds two comment tabs over one pager: position 0 is created with 1 and given the hot
     * title, position 1 with 0 and the newest title. Both fragments report back to this object.
     */
    public void initFragment() {
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        titles.add("热门评论");
        titles.add("最新评论");
        fragments.add(CommentListFragment.newInstance(1, bookId, this));
        fragments.add(CommentListFragment.newInstance(0, bookId, this));
        viewPager.setAdapter(new HomePageTabAdapter(activity.getSupportFragmentManager(), titles, fragments, 1));
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(0);
        tabLayout.setViewPager(viewPager);
    }

    public void initListener() {
        relative_zan.setOnClickListener(this);
        relative_dashang.setOnClickListener(this);
        relative_yuepiao.setOnClickListener(this);
        tv_sort.setOnClickListener(this);
        add_shelf.setOnClickListener(this);
        start_reader.setOnClickListener(this);
        add_comment.setOnClickListener(this);
        right_next1.setOnClickListener(this);
        right_next2.setOnClickListener(this);
        shouhu_rank.setOnClickListener(this);
        fans_rank.setOnClickListener(this);
        linear_fans.setOnClickListener(this);
        download_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Branches are keyed on view id, and only views registered in initListener reach here.
        int id = v.getId();
        if (id == R.id.relative_dashang) {//打赏
            // The reward and monthly-ticket dialogs open only after detail has loaded and the
            // login check passes; the two differ only in the third argument, 0 or 1.
            if (bean != null && AppUtil.isLogin(activity)) {
                new RewardDialog(activity, bean.getVip_flag(), 0, bookId);
            }
        } else if (id == R.id.relative_yuepiao) {//月票
            if (bean != null && AppUtil.isLogin(activity)) {
                new RewardDialog(activity, bean.getVip_flag(), 1, bookId);
            }
        } else if (id == R.id.relative_zan) {//赞
            if (!AppUtil.isLogin(activity)) {
                return;
            }
            // support is true only when detail is loaded and its is_support flag is not 1. With no
            // detail or no presenter yet it stays false. The count view zan_num is passed along
            // with it.
            boolean support = false;
            if (presenter != null && bean != null) {
                support = bean.getIs_support() != 1;
            }
            BookDetailPresenter.book_support(bookId, support, activity, zan_num);
        } else if (id == R.id.tv_sort) {//目录排序
            // Toggles the preview. When the label shows the reverse-order text the preview
            // switches to sort 0 (last three chapters), otherwise to sort 1 (first three), and
            // chapterSort sets the label to match.
            int sort = tv_sort.getText().equals("倒序") ? 0 : 1;
            chapterSort(sort);
        } else if (id == R.id.right_next1) {//查看目录
            activity.openChapter();
        } else if (id == R.id.shouhu_rank) {//守护
            RankLayoutShow(0);
        } else if (id == R.id.fans_rank) {//粉丝
            RankLayoutShow(1);
        } else if (id == R.id.right_next2 || id == R.id.linear_fans) {//粉丝弹框
            ActivityUtil.toBookFansActivity(activity, bookId, type);
        } else if (id == R.id.goto_comment) {//去评论
            if (bean != null) {
                new AddBookCommentDialog(activity, bookId, bean.getBook_name(), activity).show();
            }
        } else if (id == R.id.start_reader) {//开始阅读
            // Opens the reader with chapter id 0 whether or not detail has loaded.
            ActivityUtil.toReadActivity(activity, bookId, 0);
        } else if (id == R.id.add_shelf) {//加入书架
            if (bean == null || !AppUtil.isLogin(activity)) {
                return;
            }
            // isClean is the current collected flag, so a collected book is removed and an
            // uncollected one added. Example: is_collect true gives addToShelf(true, true), a
            // clean request, then addShelfText(true) shows the add label and sets the flag to 0.
            boolean is_add = bean.getIs_collect();
            addToShelf(true, is_add);
            addShelfText(is_add);
        } else if (id == R.id.download_btn) {//离线下载
            if (bean != null) {
                ActivityUtil.toDownloadChapterActivity(activity, bookId, bean.getFree_limit(), bean.getMonthly());
            }
        } else if (id == R.id.hot_comment) {//热门评论
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        } else if (id == R.id.new_comment) {//最新评论
            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    public void scrollTop() {
    }

    /**
     * The argument is the state before a toggle. True draws the add icon and label and marks bean
     * uncollected; false draws the in-shelf icon and label and marks it collected. Requires bean
     * to be non-null.
     */
    public void addShelfText(boolean is_collect) {
        Drawable drawable;
        if (is_collect) {
            drawable = activity.getResources().getDrawable(R.mipmap.book_detail_add_shelf);
            tv_shelf.setText("加书架");
            bean.setIs_collect(0);
        } else {
            drawable = activity.getResources().getDrawable(R.mipmap.shelf_has_icon);
            tv_shelf.setText("已在书架");
            bean.setIs_collect(1);
        }
        // setCompoundDrawables uses the drawable's own bounds, so the icon is sized to its minimum
        // width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_shelf.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Posts the shelf change as an AddBookModel on the default EventBus, then mirrors it in the
     * local book database. The stored value is 0 when cleaning and BookEnum.ADD_SHELF's value
     * otherwise. The local update is skipped when the login check fails, or when no local row
     * exists and BookUtil reports the book not on the shelf.
     */
    private void addToShelf(boolean isShelf, boolean isClean) {
        AddBookModel model = new AddBookModel();
        model.setBookId(bookId);
        model.setChapterId(0);
        model.setAddShelf(isShelf);
        model.setClean(isClean);
        EventBus.getDefault().post(model);

        BookDetailResponse bookDetail = bookDb.queryBook(bookId);
        if ((bookDetail == null && !BookUtil.isBookAddShelf(bookDetail)) || !AppUtil.isLogin()) {
            return;
        }
        bookDetail.setBook_add_shelf(isClean ? 0 : BookEnum.ADD_SHELF.getValue());
        bookDb.update(bookDetail, isClean ? 0 : BookEnum.ADD_SHELF.getValue());
    }

    /**
     * Resets the cursor to the given time and asks the presenter for that page; passing 0 makes
     * the next result replace the list.
     */
    public void getCommentList(long time, boolean loading) {
        firstTime = time;
        stopTime = firstTime;
        presenter.getBookCommentList(bookId, firstTime, loading);
    }

    @Override
    public void setData(Base<BookDetailResponse> result) {
        // Stops the pull-to-refresh indicator, requests the chapter list, then fills the views.
        // Any exception from these steps is printed and not rethrown, so a failure partway leaves
        // the views partly filled.
        try {
            activity.swipe_refresh.setRefreshing(false);
            presenter.getChapter(bookId);//获取目录
            setDetailShow(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCommentList(List<BookCommentBean> comments) {
        // A null or empty page changes nothing, including the cursor.
        if (comments == null || comments.size() == 0) {
            return;
        }
        if (firstTime == 0) {
            list.clear();
        }
        // The next cursor is the last item's reply time; a page ending with time 1700 sets
        // firstTime to 1700 for the following request.
        firstTime = comments.get(comments.size() - 1).getComment_replydatetime();
        list.addAll(comments);
    }

    @Override
    public void setBookMulu(List<BookChapterResponse> chapters) {
        if (chapters == null || chapters.size() <= 0) {
            return;
        }
        // Replaces the activity's shared display list and refreshes its adapter. bean goes to the
        // activity's header and is still null if detail has not arrived.
        mChapterList = chapters;
        activity.mChapterShowList.clear();
        activity.mChapterShowList.addAll(chapters);
        activity.mChapterAdapter.notifyDataSetChanged();
        activity.setLeftTopBookInfo(bean);
    }

    //目录排序
    public void onAllChapterSort(TextView tv, boolean isSort) {
        // The label comes from isSort alone; the list's current order is not checked against it.
        if (isSort) {
            tv.setText("正序");
        } else {
            tv.setText("倒序");
        }
        // A non-empty display list is reversed in place. An empty one is refilled from the last
        // chapter list received, in its original order, if one was received. The label changes
        // either way.
        if (activity.mChapterShowList != null
                && activity.mChapterShowList.size() > 0) {
            Collections.reverse(activity.mChapterShowList);
        } else if (mChapterList != null) {
            activity.mChapterShowList.clear();
            activity.mChapterShowList.addAll(mChapterList);
        }
        activity.mChapterAdapter.notifyDataSetChanged();
    }

    /**
     * Only the progress dialog is dismissed; no error message is shown here.
     */
    @Override
    public void onError(Throwable t) {
        activity.dismissDialog();
    }

    @Override
    public void showNetWorkProgress() {
        activity.showDialog();
    }

    @Override
    public void disMissProgress() {
        activity.dismissDialog();
    }

    @Override
    public Context getMyContext() {
        return activity;
    }


    /**
     * Fills every header view from the result and keeps the data in bean for the click handlers.
     * Null data returns before any view is touched, and bean is then null. chapterSort and
     * RankLayoutShow run near the end because both read bean, and both reset to their default of
     * 0.
     */
    public void setDetailShow(Base<BookDetailResponse> result) throws Exception {
        bean = result.getData();
        if (bean == null) {
            return;
        }
        // When a free period and a discount both apply, both call startTimer. The second call
        // cancels the first, so the discount countdown and label are the ones that remain.
        if (bean.getFree_limit()) {
            startTimer(0, bean.getFree_end_time());
        }
        GlideUtils.loadImage(book_cover, bean.getBook_image(), activity.getBaseContext());
        GlideUtils.loadImage(author_avatar, bean.getAuthor_avatar(), activity.getBaseContext());
        vip_book.setVisibility(bean.getIs_vip() ? View.VISIBLE : View.GONE);
        qy_book.setVisibility(bean.getVip_flag() ? View.VISIBLE : View.GONE);
        book_name.setText(bean.getBook_name());
        author_name.setText(bean.getAuthor_name());

        score.setText("" + Util.getFloatOne(bean.getScore()));
        // The score is halved for the star bar, so 8.6 becomes 4.3 stars; the text shows it
        // through Util.getFloatOne.
        ratingBar.setStar(bean.getScore() / 2.0F);
        score_people_num.setText("(" + bean.getTotal_comment_num() + "人评)");

        int textColor, bg_color;
        String status;
        // Finished books get the completed label in orange on a yellow background, others the
        // serial label in green.
        if (bean.getBook_finish()) {
            status = "已完结";
            textColor = R.color.down_load_orange;
            bg_color = R.color.yellow_shallow_bg_color;
        } else {
            status = "连载";
            textColor = R.color.green_color;
            bg_color = R.color.green_shallow_bg_color;
        }
        book_status.setTextColor(ContextCompat.getColor(activity, textColor));
        book_status.setBackgroundColor(ContextCompat.getColor(activity, bg_color));
        book_status.setText(status);

        total_word_num.setText(Util.getFloat(bean.getBook_content_byte()) + "  |  " + Util.getTenFloat(bean.getBook_total_reads()) + "次阅读");
        dashang_num.setText(Util.getTenFloat(bean.getTotal_reward_num()) + "");
        yuepiao_num.setText(Util.getTenFloat(bean.getTotal_month_ticket_num()) + "");
        zan_num.setText(Util.getTenFloat(bean.getTotal_support_num()) + "");

        boolean isBaoyue = bean.getMonthly() == 1;
        // One params object with an 8dp right margin is shared by every keyword chip added below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, ScreenUtil.dpToPxInt(8), 0);

        // Keyword chips start with 5 slots, and a monthly badge and an active discount each take
        // one. Example: monthly only, six keywords, gives lableNum 4, so the loop breaks when i
        // reaches 5 and four chips appear.
        int lableNum = 5;
        if (isBaoyue) {
            book_baoyue.setVisibility(View.VISIBLE);
            lableNum--;
        } else {
            book_baoyue.setVisibility(View.GONE);
        }

        // A discount counts only when its start time is above zero; its value is divided by ten
        // before the suffix is added.
        if (bean.getDiscount() != null && bean.getDiscount().getStart_time() > 0) {
            book_zhekou.setText(bean.getDiscount().getDiscount() / 10 + "折");
            book_zhekou.setVisibility(View.VISIBLE);
            lableNum--;
            //开启折扣倒计时
            startTimer(1, bean.getDiscount().getEnd_time());
        }


        //默认显示5个 有包月 折扣显示3个
        int i = 0;
        // Old chips are cleared so a reload does not append duplicates.
        linear_lable.removeAllViews();
        for (String keyWords : bean.getBook_keywords()) {
            if (++i > lableNum) {
                break;
            }
            TextView textView = new TextView(activity);
            textView.setText(keyWords.trim());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(ScreenUtil.dpToPxInt(10), ScreenUtil.dpToPxInt(2), ScreenUtil.dpToPxInt(10), ScreenUtil.dpToPxInt(2));
            textView.setBackgroundResource(R.drawable.book_lable_gray_bg);
            textView.setTextSize(ScreenUtil.dpToPxInt(4));
            linear_lable.addView(textView, layoutParams);
        }

        book_detail.setCloseText(bean.getBook_intro());

        chapterSort(0);
        RankLayoutShow(0);

        chapter_total.setText(bean.getBook_chapter_total() + "章");

        // Passes the negated flag because addShelfText expects the state before a toggle.
        addShelfText(!bean.getIs_collect());
    }


    /**
     * timerType 0 selects the free-period label and any other value the discount label. The
     * duration is end_time minus bean's current_time, in seconds, times 1000; end 5000 and current
     * 1400 give 3,600,000 ms, ticking each second. Requires bean to be loaded, and any earlier
     * timer is cancelled first.
     */
    public void startTimer(int timerType, long end_time) {
        tv_text.setText(timerType == 0 ? "限时免费" : "限时折扣");
        //剩余秒数转为毫秒，每秒刷新一次
        cancelTimer();
        timeCount = new TimeCount((end_time - bean.getCurrent_time()) * 1000L, 1000L);
        timeCount.start();
        linear_xianmian.setVisibility(View.VISIBLE);
    }

    /**
     * Inner countdown that writes the remaining time into book_xianmian_time on each tick.
     */
    class TimeCount extends CountDownTimer {
        long day = 0;
        long hour = 0;

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            timeCount.cancel();
            // When time runs out, the line shows an all-zero countdown.
            book_xianmian_time.setText("距离结束 0 天 00 : 00 : 00");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole hours are taken first, then split. 90,061,000 ms is 25 hours, which gives day
            // 1 and hour 1, shown as "01". Minutes and seconds come from TimeUtil on the same
            // millisecond value.
            hour = millisUntilFinished / (1000 * 60 * 60);
            day = hour / 24;
            hour = hour % 24;
            String hourText = hour < 10 ? "0" + hour : "" + hour;
            book_xianmian_time.setText("距离结束  " + day + " 天 " + hourText + " : " + TimeUtil.getDateMinute(millisUntilFinished) + " : "
                    + TimeUtil.getDateSecond(millisUntilFinished));
        }
    }

    //目录排序
    public void chapterSort(int sort) {
        // Without loaded detail nothing changes, including the label.
        if (bean == null) {
            return;
        }
        //sort 1-倒叙 0-正叙
        if (sort == 1 && bean.getFirst_three_chapter() != null) {
            // Sort 1 appends the first-three chapters in the order received. A null list for the
            // requested sort leaves the old rows and label in place.
            linear_chapter.removeAllViews();
            tv_sort.setText("倒序");
            for (final BookDetailResponse.FirstThreeChapterBean chapter : bean.getFirst_three_chapter()) {
                View chapterView = LayoutInflater.from(activity).inflate(R.layout.book_three_chapter_item_layout, null);
                TextView chapter_name = (TextView) chapterView.findViewById(R.id.chapter_name);
                TextView chapter_update_time = (TextView) chapterView.findViewById(R.id.chapter_update_time);

                chapter_name.setText(chapter.getChapter_title());
                // Edit times are in seconds and are multiplied by 1000 for formatting.
                chapter_update_time.setText(TimeUtil.getDateToString(chapter.getLast_edit_time() * 1000L));
                chapterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row opens the reader at its own chapter id, captured through the
                        // final loop variable.
                        ActivityUtil.toReadActivity(activity, bookId, chapter.getChapter_idX());
                    }
                });
                linear_chapter.addView(chapterView);
            }

        } else if (sort == 0 && bean.getLast_three_chapter() != null) {
            linear_chapter.removeAllViews();
            tv_sort.setText("正序");
            int i = 0;
            for (final BookDetailResponse.LastThreeChapterBean chapter : bean.getLast_three_chapter()) {
                ++i;
                View chapterView = LayoutInflater.from(activity).inflate(R.layout.book_three_chapter_item_layout, null);
                ImageView new_chapter_icon = (ImageView) chapterView.findViewById(R.id.new_chapter_icon);
                TextView chapter_name = (TextView) chapterView.findViewById(R.id.chapter_name);
                TextView chapter_update_time = (TextView) chapterView.findViewById(R.id.chapter_update_time);

                // Rows are inserted at index 0, so they appear reversed and the third entry
                // received lands on top with the new-chapter icon. With fewer than three entries
                // no icon shows.
                if (i == 3) {
                    new_chapter_icon.setVisibility(View.VISIBLE);
                } else {
                    new_chapter_icon.setVisibility(View.GONE);
                }

                chapter_name.setText(chapter.getChapter_title());
                chapter_update_time.setText(TimeUtil.getDateToString(chapter.getLast_edit_time() * 1000L));
                chapterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtil.toReadActivity(activity, bookId, chapter.getChapter_idX());
                    }
                });
                linear_chapter.addView(chapterView, 0);
            }
        }
    }

    //0-守护 1-粉丝
    public void RankLayoutShow(int type) {
        // Stored before the bean check so the fans screen opens on the chosen tab even before
        // detail loads.
        this.type = type;
        if (bean == null) {
            return;
        }
        // The block hides only when both rank lists are null or empty; if just the selected list
        // is empty, NullFansOrGuard shows a placeholder instead.
        if ((bean.getGuard_rank_list() == null || bean.getGuard_rank_list().size() == 0)
                && (bean.getFans_rank_list() == null || bean.getFans_rank_list().size() == 0)) {
            linear_fans_group.setVisibility(View.GONE);
            linear_fans.setVisibility(View.GONE);
            return;
        } else {
            linear_fans_group.setVisibility(View.VISIBLE);
            linear_fans.setVisibility(View.VISIBLE);
        }
        // One drawable instance serves every row and is re-bounded on each row: 10x12dp for
        // guards, 12x10dp for fans.
        Drawable drawable = activity.getResources().getDrawable(type == 0 ? R.mipmap.shouhu_icon : R.mipmap.add_shelf_yellow_icon);
        int guardWidth = ScreenUtil.dpToPxInt(10), guardHeight = ScreenUtil.dpToPxInt(12);
        int fansWidth = ScreenUtil.dpToPxInt(12), fansHeight = ScreenUtil.dpToPxInt(10);
        // If the selected list is null, neither branch runs and the block keeps its previous rows
        // and underline.
        if (type == 0 && bean.getGuard_rank_list() != null) {
            linear_fans.removeAllViews();
            rank_bottom_line1.setVisibility(View.VISIBLE);
            rank_bottom_line2.setVisibility(View.INVISIBLE);

            NullFansOrGuard();

            int i = 0;
            for (BookDetailResponse.GuardRankListBean guard : bean.getGuard_rank_list()) {
                ++i;
                View fansView = LayoutInflater.from(activity).inflate(R.layout.book_fans_item_layout, null);

                ImageView fans_avatar = (ImageView) fansView.findViewById(R.id.fans_avatar);
                TextView fans_name = (TextView) fansView.findViewById(R.id.fans_name);
                TextView book_fans_num = (TextView) fansView.findViewById(R.id.book_fans_num);

                drawable.setBounds(0, 0, guardWidth, guardHeight);
                book_fans_num.setCompoundDrawables(drawable, null, null, null);
                // The crown is hidden first and shown only on the first row; the third row drops
                // its bottom divider.
                fansView.findViewById(R.id.huangguan).setVisibility(View.GONE);
                if (i == 1) {
                    fansView.findViewById(R.id.huangguan).setVisibility(View.VISIBLE);
                } else if (i == 3) {
                    fansView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                }

                GlideUtils.loadImage(fans_avatar, guard.getUser_avatar(), activity);
                fans_name.setText(guard.getNickname());
                book_fans_num.setText(guard.getTotal() + "");
                linear_fans.addView(fansView);
            }

        } else if (type == 1 && bean.getFans_rank_list() != null) {
            linear_fans.removeAllViews();
            rank_bottom_line1.setVisibility(View.INVISIBLE);
            rank_bottom_line2.setVisibility(View.VISIBLE);
            NullFansOrGuard();
            int i = 0;
            for (BookDetailResponse.FansRankListBean fan : bean.getFans_rank_list()) {
                ++i;
                View fansView = LayoutInflater.from(activity).inflate(R.layout.book_fans_item_layout, null);

                ImageView fans_avatar = (ImageView) fansView.findViewById(R.id.fans_avatar);
                TextView fans_name = (TextView) fansView.findViewById(R.id.fans_name);
                TextView book_fans_num = (TextView) fansView.findViewById(R.id.book_fans_num);

                drawable.setBounds(0, 0, fansWidth, fansHeight);
                book_fans_num.setCompoundDrawables(drawable, null, null, null);
                fansView.findViewById(R.id.huangguan).setVisibility(View.GONE);
                if (i == 1) {
                    fansView.findViewById(R.id.huangguan).setVisibility(View.VISIBLE);
                }

                if (i == 3) {
                    fansView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                }
                GlideUtils.loadImage(fans_avatar, fan.getUser_avatar(), activity);
                fans_name.setText(fan.getNickname());
                book_fans_num.setText(fan.getTotal() + "");
                linear_fans.addView(fansView);
            }
        }
    }

    /**
     * Calls size on the list that matches type, so it must run only where that list is non-null,
     * as both RankLayoutShow branches ensure. An empty list gets a placeholder image with centred
     * gravity; otherwise rows are centred horizontally only.
     */
    public void NullFansOrGuard() {
        if ((type == 1 && bean.getFans_rank_list().size() == 0) || (type == 0 && bean.getGuard_rank_list().size() == 0)) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(R.mipmap.nodata_cat_img);
            linear_fans.addView(imageView);
            linear_fans.setGravity(Gravity.CENTER);
        } else {
            linear_fans.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    public void selectTwoTab() {
        // Switches the pager to the second comment tab.
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void seeMoreComment(int type) {
        // Passes the loaded detail, which is null before it arrives, and the tab type to the
        // comment screen.
        ActivityUtil.toBookCommentActivity(activity, bean, type);
    }

    @Override
    public void deleteComm() {
        // After a deletion, requests the book detail again rather than editing the local comment
        // list.
        presenter.getBookDetail(bookId, false);
    }

    /**
     * Clears the field after cancelling, so a later startTimer finds no old timer; calling it with
     * no timer does nothing.
     */
    public void cancelTimer() {
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    public void share() {
        // Sharing needs loaded detail; nothing happens before it arrives.
        if (bean != null) {
            HuaXiSDK.getInstance().showShareDialog(activity, bean, false, 1);
        }
    }
}
