/*
 * Shows one book's detail screen with a slide-out chapter drawer, handing detail loading and most
 * of the page UI to a BookDetailView driven by a BookDetailPresenter. findViewId wires views and
 * listeners and registers with EventBus. initData then reads the book id from the intent, builds
 * the presenter and a chapter adapter over mChapterShowList, and requests the details.
 * Pull-to-refresh, an added comment and a return with request code 100 all re-request details
 * through the presenter. Leaving by back or the title-bar left area returns RESULT_OK carrying the
 * current shelf flag, and onDestroy detaches the presenter, cancels the view's timer and
 * unregisters from EventBus.
 */
package com.dormetro.booklibrary.ui.activity;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.config.HuaXiSDK;
import com.dormetro.booklibrary.enumeration.ChapterEnum;
import com.dormetro.booklibrary.enumeration.MessageJumpEnum;
import com.dormetro.booklibrary.model.response.BookChapterResponse;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.adapter.ChapterAdapter;
import com.dormetro.booklibrary.ui.dialog.AddBookCommentDialog;
import com.dormetro.booklibrary.ui.presenter.BookDetailPresenter;
import com.dormetro.booklibrary.ui.view.BookDetailView;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.ScreenUtil;
import com.dormetro.booklibrary.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情页面
 *
 */

public class BookDetailActivity extends TitleActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,AddBookCommentDialog.AddCommentResult, AppBarLayout.OnOffsetChangedListener {
    public LinearLayout linear_left_view;
    public DrawerLayout mDrawerLayout;
    /**
     * Intent extra key for the book id; when the extra is absent, initData falls back to 0.
     */
    public static String BOOK_ID = "book_id";
    public BookDetailPresenter presenter;
    public BookDetailView bookDetailView;
    public int book_id;
    public int chapter_id;
    public ChapterAdapter mChapterAdapter;
    public ListView mChapterListView;
    public boolean isSort;
    private TextView tv_sort;
    private AppBarLayout app_bar_topic;
    private TextView book_name,book_status,book_chapter_num;
    public SwipeRefreshLayout swipe_refresh;
    /**
     * The same list instance is handed to ChapterAdapter in initData, so a position in onItemClick
     * indexes what the drawer shows, and its size drives the chapter count in setLeftTopBookInfo.
     */
    public List<BookChapterResponse> mChapterShowList = new ArrayList<>();



    @Override
    public void addContentView() {
        mContainerLayout.addView(getLayoutInflater().inflate(com.dormetro.booklibrary.R.layout.activity_book_detail, null));
    }
    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        //注册事件，收到跳转消息时关闭页面
        EventBus.getDefault().register(this);


        bookDetailView = new BookDetailView(this);
        // Clicks on the catalogue entry come back to this activity's onClick, which opens the
        // drawer.
        bookDetailView.open_mulu.setOnClickListener(this);

        linear_left_view = (LinearLayout) findViewById(R.id.linear_left_view);
        mChapterListView = (ListView) findViewById(R.id.book_reader_catalog_list_view);
        mChapterListView.setOnItemClickListener(this);
        app_bar_topic = (AppBarLayout) findViewById(R.id.app_bar_topic);
        // Offset changes drive both whether pull-to-refresh is enabled and which title is shown;
        // see onOffsetChanged.
        app_bar_topic.addOnOffsetChangedListener(this);
        //下拉刷新
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeResources(R.color.green_color2);
        swipe_refresh.setOnRefreshListener(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.book_detail_drawer_layout);

        book_name= (TextView) findViewById(R.id.book_left_name);
        book_status= (TextView) findViewById(R.id.book_left_status);
        book_chapter_num= (TextView) findViewById(R.id.book_chapter_num);
        tv_sort= (TextView) findViewById(R.id.tv_all_chapter_sort);
        tv_sort.setOnClickListener(this);

    }

    //数据初始化
    @Override
    public void initData() throws Exception {

        setTitle("书籍详情");
        mRightIcon.setImageResource(R.mipmap.share_green_icon);
        mRightIcon.setVisibility(View.VISIBLE);
        book_id = getIntent().getIntExtra(BOOK_ID, 0);

        // The presenter must exist before the view's initData and getDetailData run, because
        // getDetailData and onRefresh do nothing while it is null.
        presenter = new BookDetailPresenter(bookDetailView);

        bookDetailView.initData(book_id,presenter);

        mChapterAdapter =new ChapterAdapter(this,mChapterShowList,book_id);
        mChapterListView.setAdapter(mChapterAdapter);
        getDetailData();



    }

    /**
     * 获取书籍详情
     */
    public void getDetailData() {
        if (presenter != null){
            presenter.getBookDetail(book_id);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (v == mLeftLayout ){
            finishWithResult();
        }else if (v == mTitleTextView ){
            // Rapid repeated taps on the title are ignored, so only a deliberate tap scrolls the
            // page back to the top.
            if(!Util.isFastClick()){
                bookDetailView.scrollTop();
            }
        }else if (viewId == R.id.rightIcon) {
            if (bookDetailView != null){
                bookDetailView.share();
            }
        }else if (v == bookDetailView.open_mulu){
            //打开章节列表
            openChapter();

        }else if (v == tv_sort){
            // Each tap flips the order flag, and the view re-sorts the chapters using the sort
            // label and the new value.
            isSort = !isSort;
            bookDetailView.onAllChapterSort(tv_sort, isSort);
        }
    }
    //打开章节列表
    public void openChapter(){
        mDrawerLayout.openDrawer(linear_left_view);
    }

    //页面销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        bookDetailView.cancelTimer();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookChapterResponse catalog = mChapterShowList.get(position);

        // A logged-out user may open only chapters whose vip code equals DO_NOT_NEED_BUY; any
        // other chapter sends them to login and leaves the drawer open.
        if (!AppUtil.isLogin()  && ChapterEnum.DO_NOT_NEED_BUY.getCode() != catalog.getChapter_is_vip()) {
            HuaXiSDK.getInstance().toLoginPage(this);
            return;
        }
        ActivityUtil.toReadActivity(this,book_id,catalog.getChapter_id());
        mDrawerLayout.closeDrawer(linear_left_view);
    }



    /**
     * 设置左边抽屉头部信息
     */
    public void setLeftTopBookInfo(BookDetailResponse bookDetail){
        // The count reflects whatever mChapterShowList holds at call time, for example 120 entries
        // shows 共120章.
        book_chapter_num.setText("共"+mChapterShowList.size()+"章");
        book_name.setText(bookDetail.getBook_name());
        String status ;
        int textColor;
        int bg_color;
        // The finished flag picks the label, text colour and background together: orange on yellow
        // for finished, green on light green for ongoing.
        if (bookDetail.getBook_finish()){
            status = "已完结";
            textColor = R.color.down_load_orange;
            bg_color = com.dormetro.booklibrary.R.color.yellow_shallow_bg_color;
        }else {
            status = "连载";
            textColor = R.color.green_color;
            bg_color = com.dormetro.booklibrary.R.color.green_shallow_bg_color;
        }
        book_status.setTextColor(ContextCompat.getColor(this,textColor));
        book_status.setBackgroundColor(ContextCompat.getColor(this,bg_color));
        book_status.setText(status);
    }


    @Override
    public void onBackPressed () {
        finishWithResult();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The shelf flag is added only once the view and its bean are loaded; otherwise the caller
        // gets an intent without isAddShelf.
        if (bookDetailView != null  && bookDetailView.bean != null){
            intent.putExtra("isAddShelf", bookDetailView.bean.is_collect);
        }
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 only rebuilds the fragment. Code 100 also updates the shelf text, passing
        // true when the returned isAddShelf is 0 or missing, and then reloads the details.
        if (requestCode == 0){
            bookDetailView.initFragment();
        }else if (requestCode == 100){
            bookDetailView.addShelfText(data.getIntExtra("isAddShelf", 0) == 0);
            bookDetailView.initFragment();
            onRefresh();

        }
    }
    @Override
    public void onRefresh() {
        if (presenter != null){
            presenter.getBookDetail(book_id,false);
        }

    }
    @Override
    public void refreshComment() {
        onRefresh();
        bookDetailView.initFragment();
    }
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Refresh is enabled only at offset 0, when the app bar is fully expanded; any upward
        // scroll of the bar gives a negative offset and disables it.
        if(verticalOffset >= 0){
            swipe_refresh.setEnabled(true);
        }else {
            swipe_refresh.setEnabled(false);
        }
        // The title switches to the book name once the converted scroll distance reaches 130. For
        // example, a converted offset of -135 gives 135, so the name is shown, while -100 restores
        // 书籍详情.
        if(Math.abs(ScreenUtil.pxToDpInt(verticalOffset)) >= 130){
            setTitle(bookDetailView.book_name.getText().toString());
        }else{
            setTitle("书籍详情");
        }
    }

    /**
     * EventBus calls this on the main thread for any posted MessageJumpEnum, closing this screen
     * whatever the value.
     */
    public void onEventMainThread(MessageJumpEnum messageJumpEnum) {
        Log.d("messageJumpEnum", "销毁详情activity");
        this.finish();
    }

}
