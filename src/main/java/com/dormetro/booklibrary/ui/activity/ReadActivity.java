/*
 * Shows a book one chapter at a time and turns pages on taps. For a network book, loadChapter
 * fetches a chapter and falls back to a downloaded JSON copy when the request fails. showChapter
 * then hands the text to PageFactory2, updates the chapter-end bar and opens the pay popup for
 * unbought chapters. For a local file, openLocalBook splits the file into chapters off the main
 * thread, and showLocalChapter cuts each chapter's text by start offsets. nextPage and prePage
 * cross chapter boundaries; a non-null localChapters selects the local path. Reading time is
 * tallied between onResume and onPause and reported with each chapter request.
 */
package com.dormetro.booklibrary.ui.activity;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.base.BaseActivity;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.listener.ReadDialogListener;
import com.dormetro.booklibrary.model.LocalBookBean;
import com.dormetro.booklibrary.model.response.BookChapterResponse;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.model.response.ChapterContentResponse;
import com.dormetro.booklibrary.model.response.ChapterEndresponse;
import com.dormetro.booklibrary.ui.dialog.ADHintDialog;
import com.dormetro.booklibrary.ui.dialog.ReadTimeDialog;
import com.dormetro.booklibrary.ui.dialog.RewardDialog;
import com.dormetro.booklibrary.ui.dialog.ScreenShotDialog;
import com.dormetro.booklibrary.ui.popupwindow.ReadPayPopWindow;
import com.dormetro.booklibrary.ui.view.ADView;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.BookUtil;
import com.dormetro.booklibrary.util.Constants;
import com.dormetro.booklibrary.util.FileUtils;
import com.dormetro.booklibrary.util.LocalDbUtils;
import com.dormetro.booklibrary.util.PreferenceHelper;
import com.dormetro.booklibrary.util.SharedPreferencesUtil;
import com.dormetro.booklibrary.util.TimeUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.util.Util;
import com.dormetro.booklibrary.widget.readview.PageFactory2;
import com.google.gson.Gson;

import org.litepal.crud.DataSupport;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 阅读页：网络书按章向服务器取正文，本地书（book_id 为负，book_url 是文件路径）由 BookUtil 分章；
 * PageFactory2 排版翻页。点左边三分之一上一页，右边三分之一下一页，中间开关菜单。
 */
public class ReadActivity extends BaseActivity implements View.OnClickListener, ReadDialogListener {
    /**
     * Parent of pageView, which sits at index 0, and the anchor for the pay popup and the BookUtil
     * hints.
     */
    private RelativeLayout read_layout;
    private View pageView;
    private View chapter_end_layout, read_menu;
    private TextView menu_night;
    private PageFactory2 pageFactory;
    private BookUtil bookUtil;
    private ReadPayPopWindow payPopWindow;
    private ADView adView;

    private int bookId;
    private int chapterId;
    /**
     * Passed in by the caller; for a local book it carries the file path in book_url.
     */
    private BookDetailResponse book;
    /**
     * The last chapter shown. Its next and previous ids drive paging, and 0 means there is no such
     * chapter. It stays null until the first load succeeds.
     */
    private ChapterContentResponse chapter;
    /**
     * Null for local books and before any load, which keeps the chapter-end bar hidden.
     */
    private ChapterEndresponse chapterEnd;
    /** 本地书的章节和当前章的位置 */
    private List<BookChapterResponse> localChapters;
    /**
     * Index into localChapters of the chapter on screen; nextPage and prePage keep it within
     * bounds.
     */
    private int localIndex;
    /**
     * Read from preferences in configViews and saved on every toggle.
     */
    private boolean isNightMode;
    /** 阅读计时：上次记账的时刻和还没报给服务器的秒数 */
    private long readFrom;
    private int readSeconds;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_read;
    }

    @Override
    public void findViewId() {
        read_layout = (RelativeLayout) findViewById(R.id.read_layout);
        chapter_end_layout = findViewById(R.id.chapter_end_layout);
        read_menu = findViewById(R.id.read_menu);
        menu_night = (TextView) findViewById(R.id.menu_night);
        // A bare view whose drawing is delegated to pageFactory. It is added at index 0, so the
        // menu and chapter-end views, drawn later, sit on top of it. pageFactory is assigned just
        // below, before the view can draw.
        pageView = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                pageFactory.draw(canvas);
            }
        };
        read_layout.addView(pageView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        pageFactory = new PageFactory2(this, pageView);
    }

    @Override
    public void initData() {
        // book_id defaults to 0, which takes the network path; a chapter_id of 0 is sent to the
        // server as is.
        bookId = getIntent().getIntExtra("book_id", 0);
        chapterId = getIntent().getIntExtra("chapter_id", 0);
        book = (BookDetailResponse) getIntent().getSerializableExtra("book");
        // BookUtil 只建最后一级缓存目录
        new File(Constants.SDPath_cache).mkdirs();
        bookUtil = new BookUtil();
        // A negative id marks a local book. Without the book extra, the network path is taken even
        // for a negative id.
        if (bookId < 0 && book != null) {
            openLocalBook(book.getBook_url());
        } else {
            loadChapter(chapterId, false);
        }
    }

    @Override
    public void configViews() {
        // setNightMode uses pageFactory and bookUtil, so findViewId and initData must already have
        // set them.
        isNightMode = PreferenceHelper.getBoolean("read_night_mode", false);
        setNightMode();
        pageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release is acted on. Returning true for every event keeps the whole
                // gesture on this view.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX();
                    // The thirds use integer division. With a width of 1080, x=300 is at most 360
                    // and goes back, x=500 toggles the menu, and x=900 goes forward. While the
                    // menu is open, any tap only closes it.
                    if (read_menu.getVisibility() == View.VISIBLE || (x > v.getWidth() / 3 && x < v.getWidth() * 2 / 3)) {
                        read_menu.setVisibility(read_menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    } else if (x <= v.getWidth() / 3) {
                        prePage();
                    } else {
                        nextPage();
                    }
                }
                return true;
            }
        });
        findViewById(R.id.menu_screenshot).setOnClickListener(this);
        findViewById(R.id.menu_read_time).setOnClickListener(this);
        findViewById(R.id.menu_no_ad).setOnClickListener(this);
        menu_night.setOnClickListener(this);
        findViewById(R.id.read_reward).setOnClickListener(this);
        findViewById(R.id.read_ticket).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every menu or chapter-end button closes the menu first.
        read_menu.setVisibility(View.GONE);
        int id = v.getId();
        if (id == R.id.menu_screenshot) {
            // 不传截图文件：对话框截取当前窗口
            new ScreenShotDialog(this, null).show();
        } else if (id == R.id.menu_read_time) {
            if (AppUtil.isLogin(this)) {
                // Books the current session before the dialog reads today's total, so the one-hour
                // check counts time up to this tap.
                addReadTime();
                // 今天读满一小时得勋章，否则是星星
                new ReadTimeDialog(this, todayReadMs() >= 60 * 60 * 1000L ? 1 : 2);
            }
        } else if (id == R.id.menu_no_ad) {
            new ADHintDialog(this, PreferenceHelper.getInt("ad_time", 0), PreferenceHelper.getInt("video_count", 0));
            // Created once on first use and released in onDestroy.
            if (adView == null) {
                adView = new ADView(this);
            }
        } else if (id == R.id.read_reward || id == R.id.read_ticket) {
            // 章末打赏（0）、投月票（1）；送出后弹窗以新的数目更新章末信息
            if (AppUtil.isLogin(this)) {
                new RewardDialog(this, pageFactory, chapterEnd, id == R.id.read_reward ? 0 : 1, bookId);
            }
        } else if (id == R.id.menu_night) {
            isNightMode = !isNightMode;
            // Saved at once, so the next time the reader opens it starts in the same mode.
            PreferenceHelper.putBoolean("read_night_mode", isNightMode);
            setNightMode();
        }
    }

    private void setNightMode() {
        menu_night.setText(isNightMode ? "日间" : "夜间");
        pageFactory.setNightMode(isNightMode);
        bookUtil.setReadAnim(read_layout, this, 1, isNightMode);
    }

    private void nextPage() {
        // A true result from pageFactory.nextPage() means the move stayed within the loaded text,
        // so only the chapter-end bar is refreshed. False means the chapter is used up and the
        // next one is opened. Local books step through localChapters; network books follow
        // next_chapter, where 0 means there is none.
        if (pageFactory.nextPage()) {
            showChapterEnd();
        } else if (localChapters != null) {
            if (localIndex < localChapters.size() - 1) {
                showLocalChapter(localIndex + 1, false);
            } else {
                ToastUtil.showSingleToast("已经是最后一章了");
            }
        } else if (chapter != null && chapter.getNext_chapter() != 0) {
            loadChapter(chapter.getNext_chapter(), false);
        } else {
            ToastUtil.showSingleToast("已经是最后一章了");
        }
    }

    private void prePage() {
        // Mirrors nextPage. The previous chapter opens with atEnd true, so reading continues from
        // its last page.
        if (pageFactory.prePage()) {
            showChapterEnd();
        } else if (localChapters != null) {
            if (localIndex > 0) {
                showLocalChapter(localIndex - 1, true);
            } else {
                ToastUtil.showSingleToast("已经是第一章了");
            }
        } else if (chapter != null && chapter.getLast_chapter() != 0) {
            loadChapter(chapter.getLast_chapter(), true);
        } else {
            ToastUtil.showSingleToast("已经是第一章了");
        }
    }

    /**
     * 网络书的章末一页下方给出打赏、月票入口
     */
    private void showChapterEnd() {
        // Shown only on the last page of a chapter that has end info.
        chapter_end_layout.setVisibility(chapterEnd != null && pageFactory.isLastPage() ? View.VISIBLE : View.GONE);
    }

    /**
     * 取一章正文，顺带报上这段时间的阅读秒数；atEnd 为 true 时停在这一章的最后一页
     */
    private void loadChapter(final int id, final boolean atEnd) {
        // Closes the current timing slice and hands its seconds to this request. The counter is
        // then zeroed, so each second is reported once.
        addReadTime();
        int seconds = readSeconds;
        readSeconds = 0;
        BookApi.getInstance().service.book_chapterContent(bookId, id, seconds, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<ChapterContentResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<ChapterContentResponse> base) {
                        // A non-success code or empty data leaves the current chapter on screen
                        // and shows the server's message.
                        if (base.getCode() != ApiCodeEnum.SUCCESS.getValue() || base.getData() == null) {
                            ToastUtil.showSingleToast(base.getMessage());
                            return;
                        }
                        showChapter(base.getData(), atEnd);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 连不上服务器时读离线下载的这一章
                        try (FileReader in = new FileReader(DownloadChapterActivity.chapterFile(ReadActivity.this, bookId, id))) {
                            showChapter(new Gson().fromJson(in, ChapterContentResponse.class), atEnd);
                        } catch (IOException ex) {
                            ToastUtil.showSingleToast("加载失败，请检查网络");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showChapter(ChapterContentResponse data, boolean atEnd) {
        chapter = data;
        // chapterId follows the chapter actually received; clickPayChapter buys and reloads this
        // id.
        chapterId = data.getChapter_id();
        chapterEnd = data.getChapter_end();
        pageFactory.setContent(data.getChapter_title(), data.getContent(), atEnd);
        pageFactory.setChapterEndInfo(chapterEnd);
        showChapterEnd();
        // Any popup left from the previous chapter is dismissed before a new one may open, so at
        // most one is showing.
        if (payPopWindow != null) {
            payPopWindow.dismiss();
            payPopWindow = null;
        }
        if (data.getIs_buy() == 0) {
            // 未购买的VIP章节：只有标题，弹出支付框
            payPopWindow = new ReadPayPopWindow(this, data.getPrice(), data.getMonthly(), this);
            payPopWindow.showAtLocation(read_layout, Gravity.CENTER, 0, 0);
        }
        bookUtil.moreThanThreeHourHint(read_layout, this);
    }

    @Override
    public void clickVip() {
        ActivityUtil.toOpenVipActivity(this);
    }

    @Override
    public void clickPayChapter() {
        BookApi.getInstance().service.book_buyChapter(bookId, chapterId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base base) {
                        ToastUtil.showSingleToast(base.getMessage());
                        // EVER is handled like success. Either way, the chapter is fetched again
                        // with the same id, so its content replaces the title-only page.
                        if (base.getCode() == ApiCodeEnum.SUCCESS.getValue() || base.getCode() == ApiCodeEnum.EVER.getValue()) {
                            // 余额变了，刷新用户；再取一次本章正文
                            Util.getUserInfo(0);
                            loadChapter(chapterId, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showSingleToast("购买失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 本地书：没有记录时存进本地书架，然后由 BookUtil 缓存分章（在 IO 线程）
     */
    private void openLocalBook(final String path) {
        // Adds the file to the local shelf only when no record was found for it, so the query
        // below can find a row.
        if (!LocalDbUtils.queryAndUpdate(bookId, path)) {
            LocalDbUtils.saveLocal(path);
        }
        Observable.fromCallable(() -> {
            // Runs on the IO thread. If no row matches, get(0) throws and onError shows the
            // failure toast.
            List<LocalBookBean> beans = DataSupport.where("bookpath=?", path).find(LocalBookBean.class);
            bookUtil.openLocalBook(beans.get(0));
            return bookUtil.getDirectoryList();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BookChapterResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<BookChapterResponse> chapters) {
                        // A file with no detected headings still gets one chapter, titled with the
                        // file name.
                        if (chapters.isEmpty()) {
                            // 没有章节标题：全书一章
                            BookChapterResponse all = new BookChapterResponse();
                            all.setChapter_title(FileUtils.getFileName(path));
                            chapters.add(all);
                        }
                        localChapters = chapters;
                        showLocalChapter(0, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.showSingleToast("打开失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showLocalChapter(int index, boolean atEnd) {
        localIndex = index;
        BookChapterResponse localChapter = localChapters.get(index);
        // A chapter's text runs from its start offset to the next chapter's start, or to the book
        // length for the last chapter. With offsets 0, 5000 and 12000 and a length of 20000, index
        // 1 reads 5000..12000 and index 2 reads 12000..20000.
        long end = index + 1 < localChapters.size() ? localChapters.get(index + 1).getStartPos() : bookUtil.getBookLen();
        String text = bookUtil.getLocalChapterContent(localChapter.getStartPos(), end, localChapter.getChapter_id());
        // 正文的第一行是章节标题，页首已画出
        String head = text.replaceFirst("^[\\s\u3000]+", "");
        if (head.startsWith(localChapter.getChapter_title())) {
            text = head.substring(localChapter.getChapter_title().length());
        }
        pageFactory.setContent(localChapter.getChapter_title(), text, atEnd);
        bookUtil.moreThanThreeHourHint(read_layout, this);
    }

    /**
     * 把上次记账以来的阅读时长记到今天（毫秒，3 小时提示用）和待报给服务器的秒数里
     */
    private void addReadTime() {
        long now = SystemClock.elapsedRealtime();
        // readFrom is 0 while paused, so nothing is booked between onPause and onResume. From
        // readFrom 10000 to now 75500, 65500 ms go to today's total and 65 seconds to readSeconds;
        // the leftover 500 ms are not carried.
        if (readFrom > 0) {
            long ms = now - readFrom;
            // The key is today's date from TimeUtil, so a slice is added to the day on which it
            // ends.
            SharedPreferencesUtil.getInstance().putLong(TimeUtil.getYearMonthDayDate(), todayReadMs() + ms);
            readSeconds += (int) (ms / 1000);
        }
        readFrom = now;
    }

    private long todayReadMs() {
        return SharedPreferencesUtil.getInstance().getLong(TimeUtil.getYearMonthDayDate(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
        readFrom = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        addReadTime();
        // Zero marks that no slice is open until the next onResume.
        readFrom = 0;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissed so the popup is not left attached to a finishing window.
        if (payPopWindow != null) {
            payPopWindow.dismiss();
        }
        if (adView != null) {
            adView.destory();
        }
        super.onDestroy();
    }
}
