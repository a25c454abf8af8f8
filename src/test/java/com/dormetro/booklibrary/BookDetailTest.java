/*
 * Robolectric tests drive the book detail screen and the screens it opens (reader, login,
 * recharge, chapter download, fan ranks) against a test server whose state each test reads and
 * changes directly. The helpers open a detail as the app does: ActivityUtil records an intent on
 * the home screen, next() pops and checks it, and buildActivity(...).setup() creates the screen,
 * which is then awaited until its book and chapter list have arrived. loginNew seeds a server
 * account and logs it in through CoreTest, so the app's UserBean matches it. Server state is
 * written only under the lock of server.state(), and tests that add supporters or gifts remove
 * them again so the seeded books stay as the other tests expect.
 */
package com.dormetro.booklibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormetro.booklibrary.database.BookDb;
import com.dormetro.booklibrary.enumeration.BookEnum;
import com.dormetro.booklibrary.model.AddBookModel;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.model.response.ChapterContentResponse;
import com.dormetro.booklibrary.ui.activity.BookDetailActivity;
import com.dormetro.booklibrary.ui.activity.DownloadChapterActivity;
import com.dormetro.booklibrary.ui.activity.MyBookFansActivity;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.PreferenceHelper;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;
import com.google.gson.Gson;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import bookserver.ServerState;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ServerTestBase supplies server, startHome, waitUntil, settle and texts, which every test here
 * leans on.
 */
public class BookDetailTest extends ServerTestBase {

    @Before
    public void drawFramesAsTheClockMoves() {
        // With the Choreographer paused, frames and animations advance only when the main looper's
        // clock is moved, which is why frames() and drawn() exist and why layout-dependent checks
        // call them first.
        ShadowChoreographer.setPaused(true);
    }

    /** Opens a book's detail as the app does (ActivityUtil from the home) and waits for the book. */
    public static BookDetailActivity detail(Activity from, int bookId) {
        // This only queues an intent in the home's shadow; no BookDetailActivity exists until
        // buildActivity(...).setup() runs it through create, start and resume.
        ActivityUtil.toBookDetailActivity(from, bookId);
        BookDetailActivity d = Robolectric.buildActivity(BookDetailActivity.class, next(from, "BookDetailActivity")).setup().get();
        // Both conditions are needed: the bean alone is set before the catalog arrives, so a book
        // with no chapters cannot pass this wait, and the catalog-failure test builds its screen
        // by hand for that reason.
        waitUntil(() -> d.bookDetailView.bean != null && !d.mChapterShowList.isEmpty());
        return d;
    }

    /** The next screen started, checked by its class name. */
    public static Intent next(Activity from, String screen) {
        // Each call pops one intent off the shadow's queue, so repeated calls see screens in the
        // order they were started; with none queued the result is null and getComponent throws
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Matching "." plus the simple name keeps, say, "ReadActivity" from matching a longer
        // class name that merely ends the same way; the full class name doubles as the failure
        // message.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().endsWith("." + screen));
        return intent;
    }

    /** A new account on the server (with a bound phone), logged in through the app. */
    public static ServerState.User loginNew(MainActivity home, int points, int tickets) {
        // nanoTime keeps the sn unique, so every call makes a fresh account with its own balance,
        // tickets and shelf.
        String sn = "detail-" + System.nanoTime();
        ServerState.User u;
        // Every write to server state in these tests happens under this lock, so the account is
        // fully set before any request reads it.
        synchronized (server.state()) {
            u = server.state().newUser(sn);
            u.user_mobile = "13900000000";
            u.user_real_point = points;
            u.monthly_ticket = tickets;
        }
        // The sn is stored before CoreTest.login so that login picks up the account just made; the
        // wait then proves it by matching the app's user id to the server's.
        PreferenceHelper.putString("sn", sn);
        CoreTest.login(home);
        waitUntil(() -> UserBean.getInstance().getUser_id() == u.user_id);
        return u;
    }

    /** Lets half a second of frames and animations pass. */
    static void frames() {
        // idleFor advances the main looper's clock by 500 ms and runs every task and frame
        // callback that falls due in that span.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Frames drawn, as a drawer's slide moves only when it is drawn. */
    static void drawn(Activity a) {
        // A 1x1 bitmap is enough: only the draw pass matters, not the pixels it produces.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // Five rounds give 2.5 s of clock, each followed by a draw, so a drawer slide that
        // advances only on draw can finish.
        for (int i = 0; i < 5; i++) {
            frames();
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    static String text(Activity a, int id) {
        return CoreTest.text(a, id);
    }

    static String text(Dialog d, int id) {
        // Throws ClassCastException if the id is not a TextView in the dialog and
        // NullPointerException if it is absent.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheServersBook() {
        MainActivity home = startHome(null);
        BookDetailActivity d = detail(home, 101);
        // These values are the server's seeded book 101, so the test fails if the screen shows
        // anything the response did not carry.
        assertEquals("星河剑主", text(d, R.id.book_name));
        assertEquals("夜航船", text(d, R.id.author_name));
        assertEquals("连载", text(d, R.id.book_status));
        assertEquals("9.2", text(d, R.id.score));
        assertEquals(View.VISIBLE, d.findViewById(R.id.vip_book).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.qy_book).getVisibility());
        assertEquals("120", text(d, R.id.dashang_num));
        assertEquals("2", text(d, R.id.yuepiao_num));
        assertEquals("1", text(d, R.id.zan_num));
        assertEquals("6章", text(d, R.id.chapter_total));
        assertEquals("加书架", text(d, R.id.tv_shelf));
        assertEquals(List.of("热血", "升级", "剑修"), texts(d.findViewById(R.id.linear_lable)));
        // Book 101 has no offer, so the limited-time strip stays hidden; books 104 and 103 below
        // show it.
        assertEquals(View.GONE, d.findViewById(R.id.linear_xianmian).getVisibility());

        // A second detail from the same home queues a second intent; next() inside detail pops it,
        // so each call gets its own screen.
        BookDetailActivity discount = detail(home, 104);
        assertEquals("8折", text(discount, R.id.book_zhekou));
        assertEquals("限时折扣", text(discount, R.id.tv_text));
        // Only the prefix is checked because the countdown after it depends on the clock.
        assertTrue(text(discount, R.id.book_xianmian_time).startsWith("距离结束"));

        BookDetailActivity free = detail(home, 103);
        assertEquals("限时免费", text(free, R.id.tv_text));
        assertEquals(View.VISIBLE, free.findViewById(R.id.linear_xianmian).getVisibility());
    }

    @Test
    public void pullToRefreshOnlyWhileExpandedAndTheTitleTurnsToTheBookWhenCollapsed() {
        BookDetailActivity d = detail(startHome(null), 107);
        SwipeRefreshLayout swipe = d.findViewById(R.id.swipe_refresh);
        AppBarLayout bar = d.findViewById(R.id.app_bar_topic);
        assertTrue(swipe.isEnabled());
        assertEquals("0", text(d, R.id.zan_num));
        // bookById returns the live server object, so adding to its supporters changes what the
        // next detail request reports.
        ServerState.Book book = server.state().bookById(107);
        synchronized (server.state()) {
            book.supporters.add(10003);
        }
        // onRefresh refetches the book; the count only reaches "1" once that reload's response has
        // been shown, and the spinner is off afterwards.
        d.onRefresh();
        waitUntil(() -> text(d, R.id.zan_num).equals("1"));
        assertFalse(swipe.isRefreshing());
        synchronized (server.state()) {
            // The cast makes remove drop the value 10003; remove(10003) with an int would be read
            // as an index and throw.
            book.supporters.remove((Integer) 10003);
        }

        // Collapsing without animation and then letting frames pass lets the app bar's offset
        // listener run; collapsed, the title shows the book name and pull-to-refresh is off, and
        // expanding restores both.
        bar.setExpanded(false, false);
        frames();
        assertEquals("青梅煮酒", text(d, R.id.title_text));
        assertFalse(swipe.isEnabled());
        bar.setExpanded(true, false);
        frames();
        assertEquals("书籍详情", text(d, R.id.title_text));
        assertTrue(swipe.isEnabled());
    }

    @Test
    public void chapterDrawerSortsAndOpensTheReaderOrTheLoginPageForAVipChapter() {
        BookDetailActivity d = detail(startHome(null), 101);
        d.findViewById(R.id.open_mulu).performClick();
        // The drawer only reports itself open after its slide has been drawn, hence drawn() before
        // the assertion.
        drawn(d);
        assertTrue(d.mDrawerLayout.isDrawerOpen(d.linear_left_view));
        assertEquals("星河剑主", text(d, R.id.book_left_name));
        assertEquals("连载", text(d, R.id.book_left_status));
        assertEquals("共6章", text(d, R.id.book_chapter_num));
        ListView list = d.findViewById(R.id.book_reader_catalog_list_view);
        TextView sort = d.findViewById(R.id.tv_all_chapter_sort);
        // The label names the opposite of the current order: after one click the six chapters run
        // newest first (10106 on top) and the label offers 正序; a second click returns to 10101
        // first and 倒序.
        sort.performClick();
        assertEquals("正序", sort.getText().toString());
        assertEquals(10106, d.mChapterShowList.get(0).getChapter_id());
        sort.performClick();
        assertEquals("倒序", sort.getText().toString());
        assertEquals(10101, d.mChapterShowList.get(0).getChapter_id());

        // In ascending order position 1 is chapter 10102, opened in the reader with its id;
        // position 3 is a VIP chapter, and with nobody logged in the tap goes to the login page
        // instead.
        list.performItemClick(null, 1, 0);
        assertEquals(10102, next(d, "ReadActivity").getIntExtra("chapter_id", 0));
        list.performItemClick(null, 3, 0);
        next(d, "LoginActivity");

        // the three-chapter preview: newest first, its toggle shows the first three
        assertEquals("第六章 远方", texts(d.findViewById(R.id.linear_chapter)).get(0));
        // The preview's own toggle is separate from the drawer's: after it the preview's first row
        // is chapter 10101, which the tap below opens.
        d.findViewById(R.id.tv_sort).performClick();
        assertEquals("倒序", text(d, R.id.tv_sort));
        ((android.view.ViewGroup) d.findViewById(R.id.linear_chapter)).getChildAt(0).performClick();
        assertEquals(10101, next(d, "ReadActivity").getIntExtra("chapter_id", 0));
    }

    @Test
    public void sortingTheDrawerBeforeAnyChapterListCameKeepsItEmpty() {
        // With the catalog call failing, detail() would wait forever for chapters, so the screen
        // is built by hand and awaited on the bean alone.
        server.fail("getCatalog");
        MainActivity home = startHome(null);
        ActivityUtil.toBookDetailActivity(home, 101);
        BookDetailActivity d = Robolectric.buildActivity(BookDetailActivity.class, next(home, "BookDetailActivity")).setup().get();
        waitUntil(() -> d.bookDetailView.bean != null);
        // Settling first lets the failed catalog response be handled before the sort, so the click
        // acts on the empty list.
        settle();
        d.findViewById(R.id.tv_all_chapter_sort).performClick();
        assertEquals("正序", text(d, R.id.tv_all_chapter_sort));
        // Sorting an empty list still flips the label but must leave the list empty rather than
        // fail.
        assertTrue(d.mChapterShowList.isEmpty());
    }

    @Test
    public void likeAndUnlikeTheBookOnTheServer() {
        MainActivity home = CoreTest.home();
        ServerState.User u = loginNew(home, 0, 0);
        BookDetailActivity d = detail(home, 108);
        // Book 108 starts with no likes, so one click must show "1" and add the user to the
        // server's supporters; a second click takes both back.
        d.findViewById(R.id.relative_zan).performClick();
        waitUntil(() -> text(d, R.id.zan_num).equals("1"));
        assertTrue(server.state().bookById(108).supporters.contains(u.user_id));
        d.findViewById(R.id.relative_zan).performClick();
        waitUntil(() -> text(d, R.id.zan_num).equals("0"));
        assertFalse(server.state().bookById(108).supporters.contains(u.user_id));
    }

    @Test
    public void rewardSpendsTheBalanceAndAShortOrEmptyBalanceIsTurnedAway() {
        MainActivity home = CoreTest.home();
        ServerState.User u = loginNew(home, 600, 0);
        BookDetailActivity d = detail(home, 102);
        d.findViewById(R.id.relative_dashang).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("花贝余额：600", text(dialog, R.id.hua_bei_num));
        GridView grid = dialog.findViewById(R.id.gridView);
        // Grid position 1 here is the 500-point gift: the reward count reaches "500" and the
        // balance drops from 600 to 100, on the server and in the dialog.
        grid.performItemClick(null, 1, 0);
        dialog.findViewById(R.id.give).performClick();
        waitUntil(() -> text(d, R.id.dashang_num).equals("500"));
        assertEquals(100, u.user_real_point);
        assertEquals("打赏成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals("花贝余额：100", text(dialog, R.id.hua_bei_num));

        // Giving the same 500 with only 100 left is turned away with a toast and the server
        // balance stays at 100.
        dialog.findViewById(R.id.give).performClick();
        waitUntil(() -> "花贝余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, u.user_real_point);

        synchronized (server.state()) {
            u.user_real_point = 0;
        }
        // Refreshing the app's user info makes the app see the zero balance; with nothing left the
        // give button opens the recharge screen instead of a toast.
        com.dormetro.booklibrary.util.Util.getUserInfo(0);
        waitUntil(() -> UserBean.getInstance().getUser_real_point() == 0);
        d.findViewById(R.id.relative_dashang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.give).performClick();
        next(d, "RechargeActivity");
    }

    @Test
    public void monthlyTicketsGoToASignedWorkAndTheHelpOpens() {
        MainActivity home = CoreTest.home();
        ServerState.User u = loginNew(home, 0, 3);
        BookDetailActivity d = detail(home, 105);
        d.findViewById(R.id.relative_yuepiao).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("剩余：3票", text(dialog, R.id.hua_bei_num));
        ((GridView) dialog.findViewById(R.id.gridView)).performItemClick(null, 1, 0);
        dialog.findViewById(R.id.give).performClick();
        waitUntil(() -> text(d, R.id.yuepiao_num).equals("2"));
        assertEquals(1, u.monthly_ticket);
        assertEquals("剩余：1票", text(dialog, R.id.hua_bei_num));
        // the guard rank now lists the user
        assertTrue(texts(d.findViewById(R.id.linear_fans)).contains(u.user_nickname));

        dialog.findViewById(R.id.reward_help).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("月票说明"));

        // a work that is not signed takes no tickets
        BookDetailActivity unsigned = detail(home, 107);
        unsigned.findViewById(R.id.relative_yuepiao).performClick();
        assertEquals("当前作品暂时不能被投月票", text(ShadowDialog.getLatestDialog(), R.id.no_yuepiao));
    }

    @Test
    public void shareGoesToTheHostsShareHookAndOfflineDownloadOpensTheList() {
        BookDetailActivity d = detail(startHome(null), 105);
        // The share button starts a system chooser wrapping an intent whose EXTRA_TEXT is the book
        // name.
        d.findViewById(R.id.rightIcon).performClick();
        Intent share = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("春日书简", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        d.findViewById(R.id.download_btn).performClick();
        assertEquals(105, next(d, "DownloadChapterActivity").getIntExtra("book_id", 0));
    }

    @Test
    public void downloadStoresTheTextOfTheChaptersTheServerGives() throws Exception {
        BookDetailActivity d = detail(startHome(null), 106);
        d.findViewById(R.id.download_btn).performClick();
        DownloadChapterActivity page = Robolectric.buildActivity(DownloadChapterActivity.class, next(d, "DownloadChapterActivity")).setup().get();
        ListView list = page.findViewById(R.id.book_reader_catalog_list_view);
        waitUntil(() -> list.getCount() == 5);
        ServerState.Book book = server.state().bookById(106);
        // The read count is taken before downloading so the last assertion can show that downloads
        // leave it unchanged.
        int reads = book.book_total_reads;
        list.performItemClick(null, 0, 0);
        File first = DownloadChapterActivity.chapterFile(page, 106, 10601);
        waitUntil(first::exists);
        // The chapter file holds the server's chapter response as JSON, so Gson reads its content
        // back for comparison.
        assertEquals(book.chapters.get(0).content, new Gson().fromJson(new FileReader(first), ChapterContentResponse.class).getContent());
        // Downloading all saves chapters up to 10603 and reports, with a toast ending in the
        // purchase notice, the paid chapter it skipped, whose file stays absent.
        page.findViewById(R.id.right_text).performClick();
        waitUntil(() -> DownloadChapterActivity.chapterFile(page, 106, 10603).exists()
                && String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(" 需购买后下载"));
        assertFalse(DownloadChapterActivity.chapterFile(page, 106, 10604).exists());
        // Frames let the list redraw so row 2 (chapter 10603) shows its downloaded mark and row 3
        // does not.
        frames();
        assertTrue(texts(list.getChildAt(2)).contains("已下载"));
        assertFalse(texts(list.getChildAt(3)).contains("已下载"));
        assertEquals("a download is no read", reads, book.book_total_reads);
    }

    /**
     * A greenrobot EventBus subscriber that records each AddBookModel posted while it is
     * registered.
     */
    public static class ShelfEvents {
        final List<AddBookModel> got = new ArrayList<>();

        public void onEvent(AddBookModel e) {
            got.add(e);
        }
    }

    @Test
    public void addToShelfFlipsTheLabelUpdatesTheLocalBookAndBackReturnsIt() {
        MainActivity home = CoreTest.home();
        loginNew(home, 0, 0);
        BookDetailActivity d = detail(home, 106);
        BookDb db = new BookDb(d);
        // The book is stored locally first so that adding it to the shelf has a row whose
        // add-shelf flag can change.
        db.insert(d.bookDetailView.bean, BookEnum.MY_BOOK);
        ShelfEvents events = new ShelfEvents();
        EventBus.getDefault().register(events);
        d.findViewById(R.id.add_shelf).performClick();
        assertEquals("已在书架", text(d, R.id.tv_shelf));
        assertEquals(1, db.queryBook(106).getBook_add_shelf());
        assertEquals(1, events.got.size());
        d.onBackPressed();
        // Back hands the shelf state to the caller as isAddShelf; -1 as default would reveal a
        // missing extra.
        assertEquals(1, shadowOf(d).getResultIntent().getIntExtra("isAddShelf", -1));

        d.findViewById(R.id.add_shelf).performClick();
        // Unregistering right after the click is enough because the event was delivered during the
        // click, as the count of two shows.
        EventBus.getDefault().unregister(events);
        assertEquals("加书架", text(d, R.id.tv_shelf));
        assertEquals(0, db.queryBook(106).getBook_add_shelf());
        assertEquals(2, events.got.size());
    }

    @Test
    public void rankPanelsSwitchAndTheFansScreenPagesTheRanking() {
        MainActivity home = CoreTest.home();
        loginNew(home, 0, 0);
        List<ServerState.User> fans = new ArrayList<>();
        ServerState.Book book = server.state().bookById(104);
        synchronized (server.state()) {
            // Fan i gives 100 - i of gift type 1, so fan 0 gives 100 and fan 24 gives 76; the
            // guard panel lists the top three in that order with their amounts.
            for (int i = 0; i < 25; i++) {
                ServerState.User f = server.state().newUser("fan-" + System.nanoTime());
                ServerState.Gift g = new ServerState.Gift();
                g.user_id = f.user_id;
                g.type = 1;
                g.num = 100 - i;
                book.gifts.add(g);
                fans.add(f);
            }
        }
        BookDetailActivity d = detail(home, 104);
        assertEquals(List.of(fans.get(0).user_nickname, "100", fans.get(1).user_nickname, "99", fans.get(2).user_nickname, "98"),
                texts(d.findViewById(R.id.linear_fans)));
        // The fans panel shows none of the guard givers and its full page is empty, while the
        // guard panel's page opens with type 0.
        d.findViewById(R.id.fans_rank).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.rank_bottom_line2).getVisibility());
        assertFalse(texts(d.findViewById(R.id.linear_fans)).contains(fans.get(0).user_nickname));
        d.findViewById(R.id.linear_fans).performClick();
        MyBookFansActivity fansPage = Robolectric.buildActivity(MyBookFansActivity.class, next(d, "MyBookFansActivity")).setup().get();
        assertEquals("粉丝榜", text(fansPage, R.id.title_text));
        assertEquals("暂时没有粉丝", text(fansPage, R.id.miaoshu));
        d.findViewById(R.id.shouhu_rank).performClick();

        d.findViewById(R.id.linear_fans).performClick();
        Intent intent = next(d, "MyBookFansActivity");
        assertEquals(0, intent.getIntExtra("type", -1));
        MyBookFansActivity page = Robolectric.buildActivity(MyBookFansActivity.class, intent).setup().get();
        URecyclerView list = page.findViewById(R.id.uRecyclerView);
        assertEquals("守护榜", text(page, R.id.title_text));
        // laid out, so that the scroll can reach the end
        waitUntil(() -> list.getAdapter().getItemCount() == 20 && !list.isLayoutRequested());
        SocialTest.nextPageFailsThenAScrollAsksAgain(list, page, "getGuardRankList");
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(0);
        frames();
        // Back at the top, the first row shows rank 1, fan 0 and the amount 100.
        assertEquals(List.of("1", fans.get(0).user_nickname, "100"), texts(list.getChildAt(0)));
        SocialTest.refreshFails(page.findViewById(R.id.refreshLayout), page, "getGuardRankList");
        SocialTest.refreshFails(page.findViewById(R.id.refreshLayout), page, null);
        synchronized (server.state()) {
            // Every gift added here has an amount from 76 to 100, so this removes exactly them and
            // leaves book 104 as other tests expect.
            book.gifts.removeIf(g -> g.type == 1 && g.num > 75);
        }
    }
}
