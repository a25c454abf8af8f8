/*
 * Exercises ReadActivity under Robolectric with native graphics, opened through
 * ActivityUtil.toReadActivity as the app does, and reads what the page shows from the page view's
 * content description. newReader makes a server account with the given points and logs it in.
 * started skips unrelated started screens, open builds the reader and waits for text, and tap and
 * turn send touches at a fraction of the page width. Every reader built is recorded in readers and
 * destroyed after the test. Server state is read and changed under its lock, and tests that change
 * server config or Constant.BASE_URL restore them in finally blocks.
 */
package com.dormetro.booklibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormetro.booklibrary.constant.Constant;
import com.dormetro.booklibrary.model.LocalBookBean;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.activity.DownloadChapterActivity;
import com.dormetro.booklibrary.ui.activity.ReadActivity;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.PreferenceHelper;
import com.dormetro.booklibrary.util.SharedPreferencesUtil;
import com.dormetro.booklibrary.util.TimeUtil;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.ServerTestBase;
import net.dralatix.reader.activity.SideWebViewActivity;
import net.dralatix.reader.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bookserver.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader (ReadActivity), opened as the app opens it: through ActivityUtil.toReadActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends ServerTestBase {

    /**
     * Every reader controller a test builds is added here so closeReaders can tear it down; a test
     * that destroys one early must remove it first.
     */
    private final List<ActivityController<ReadActivity>> readers = new ArrayList<>();

    @Before
    public void drawFramesAsTheClockMoves() {
        // Frames are drawn only as the looper clock advances, which tap relies on when it idles
        // before each touch.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void closeReaders() {
        for (ActivityController<ReadActivity> r : readers) {
            // pause, stop and destroy run in the lifecycle's order, so the reader's timers and
            // windows are released before the next test.
            r.pause().stop().destroy();
        }
    }

    /** A home with a new reader logged in; the server account is made first with these points. */
    private static ServerState.User newReader(MainActivity home, String sn, int real, int given) {
        ServerState.User user;
        synchronized (server.state()) {
            user = server.state().newUser(sn);
            user.user_real_point = real;
            user.user_false_point = given;
            // The account gets a mobile made from the sn so it is not sent to the bind page.
            user.user_mobile = "139" + sn.hashCode();
        }
        PreferenceHelper.putString("sn", sn);
        CoreTest.login(home);
        ServerState.User u = user;
        // Login is asynchronous; the reader is not ready until UserBean holds this account's id.
        waitUntil(() -> UserBean.getInstance().getUser_id() == u.user_id);
        return user;
    }

    /** The next started screen of the given class (any when null), passing over others (the bind page). */
    private static Intent started(Activity from, String className) {
        waitUntil(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i == null) return false;
            // Intents with no component, such as a chooser, match only when className is null.
            if (className == null || i.getComponent() != null && className.equals(i.getComponent().getClassName())) return true;
            // An unrelated screen is popped so the next one can be checked on a later poll.
            shadowOf(from).getNextStartedActivity();
            return false;
        });
        // Pops the matching intent, so a second call waits for the next screen.
        return shadowOf(from).getNextStartedActivity();
    }

    private ReadActivity open(Activity from) {
        ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class,
                started(from, ReadActivity.class.getName())).setup();
        readers.add(c);
        ReadActivity read = c.get();
        // The chapter loads asynchronously, so the reader counts as open only once its page has
        // text.
        waitUntil(() -> !page(read).isEmpty());
        return read;
    }

    private ReadActivity open(MainActivity home, int bookId, int chapterId) {
        ActivityUtil.toReadActivity(home, bookId, chapterId);
        return open(home);
    }

    private static View pageView(ReadActivity read) {
        // The page view is the first child of the read layout.
        return ((ViewGroup) read.findViewById(R.id.read_layout)).getChildAt(0);
    }

    /** What the page shows (the page view describes its text). */
    private static String page(ReadActivity read) {
        CharSequence d = pageView(read).getContentDescription();
        // Null before the first draw reads as empty; newlines are dropped so text wrapped across
        // lines still matches as one substring.
        return d == null ? "" : d.toString().replace("\n", "");
    }

    /** Taps the page at a fraction of its width: left third back, right third on, middle menu. */
    private static void tap(ReadActivity read, float at) {
        // Advancing the clock 20 ms runs pending frames so the page has its width before the
        // touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View v = pageView(read);
        // The touch lands at that fraction of the width at a fixed height of 100, so a 480-pixel
        // page tapped at 0.9 is touched at x 432.
        float x = v.getWidth() * at;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        // Down and up 50 ms apart at the same point make a tap, not a swipe.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
    }

    /** Turns the page and waits until another page shows (a new chapter comes from the server). */
    private static void turn(ReadActivity read, float at) {
        String before = page(read);
        tap(read, at);
        // Turning waits for different text, so a tap that cannot change the page is sent with tap
        // instead.
        waitUntil(() -> !page(read).equals(before));
    }

    private static String content(int bookId, int chapterId) {
        synchronized (server.state()) {
            return server.state().bookById(bookId).chapter(chapterId).content;
        }
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anOnlineBookOpensAtTheChapterAskedTurnsPagesAcrossChaptersAndIsInTheHistory() {
        MainActivity home = CoreTest.home();
        ServerState.User user = newReader(home, "reader-online", 0, 0);
        ReadActivity read = open(home, 102, 0);
        assertTrue(page(read).startsWith("第一章 初到老城"));
        assertTrue(page(read).contains(content(102, 10201).substring(0, 6)));

        // pages counts the shown pages of the first chapter, starting with the one already open.
        int pages = 1;
        while (!page(read).startsWith("第二章 灯下")) {
            turn(read, 0.9f);
            pages++;
        }
        // Reaching the second chapter after more than two pages proves the first chapter was split
        // across pages.
        assertTrue("a chapter takes more than one page", pages > 2);
        synchronized (server.state()) {
            // Reaching the second chapter recorded one history entry on the server, pointing at
            // chapter 10202.
            assertEquals(1, user.history.size());
            assertEquals(102, user.history.get(0).book_id);
            assertEquals(10202, user.history.get(0).chapter_id);
        }

        // chapter 0 is the last one read
        ReadActivity again = open(home, 102, 0);
        // Chapter 0 means resume, so the second reader opens where the first one got to.
        assertTrue(page(again).startsWith("第二章 灯下"));

        // back from a chapter's first page: the previous chapter's last page
        turn(read, 0.1f);
        String end = content(102, 10201).trim();
        // The previous chapter's last page ends with the last three characters of its trimmed
        // text, and it is not the chapter's opening page.
        assertTrue(page(read).contains(end.substring(end.length() - 3)));
        assertFalse(page(read).startsWith("第一章"));
    }

    @Test
    public void downloadedChaptersOpenAndTurnWhileTheServerIsUnreachable() throws Exception {
        MainActivity home = CoreTest.home();
        ActivityUtil.toDownloadChapterActivity(home, 106, false, 0);
        DownloadChapterActivity download = Robolectric.buildActivity(DownloadChapterActivity.class,
                started(home, DownloadChapterActivity.class.getName())).setup().get();
        // The catalog lists the book's five chapters once it has loaded.
        waitUntil(() -> ((ListView) download.findViewById(R.id.book_reader_catalog_list_view)).getCount() == 5);
        download.findViewById(R.id.right_text).performClick();
        // The file for chapter 10602 existing shows the download reached the second chapter.
        waitUntil(() -> DownloadChapterActivity.chapterFile(download, 106, 10602).exists());
        try (ServerSocket closed = new ServerSocket(0)) {
            // Port 0 gives a free port; once the socket closes nothing listens there, so every
            // request to this BASE_URL fails.
            Constant.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        try {
            ReadActivity read = open(home, 106, 10601);
            assertTrue(page(read).startsWith("第一章 初到京城"));
            while (!page(read).startsWith("第二章 灯下")) {
                turn(read, 0.9f);
            }
            assertTrue(page(read).contains(content(106, 10602).substring(0, 6)));
        } finally {
            // Restored even on failure, or every later test would reach the dead port.
            Constant.BASE_URL = server.baseUrl();
        }
    }

    @Test
    public void theFirstAndLastChaptersStopTheTurnAndAMissingBookSaysSo() {
        MainActivity home = CoreTest.home();
        ReadActivity read = open(home, 108, 10801);
        // The first page of the first chapter cannot go back: tap, not turn, since the page does
        // not change and only a toast appears.
        tap(read, 0.1f);
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());

        ActivityUtil.toReadActivity(home, 999, 0);
        ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class,
                started(home, ReadActivity.class.getName())).setup();
        // The reader for the missing book is still recorded so it is torn down after the test.
        readers.add(c);
        waitUntil(() -> "书籍不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLocalGbkBookIsCachedInChunksSplitIntoChaptersAndShown() throws Exception {
        // three chapters; the first fills most of the first 30000-char chunk, the second crosses
        // into the next chunk, the third lies in it
        StringBuilder text = new StringBuilder("第一章 雪夜\r\n");
        // Lines of about fifteen characters are added until the text reaches 29000, just under the
        // first 30000-character chunk.
        for (int i = 0; text.length() < 29000; i++) {
            text.append("风雪夜归人，柴门闻犬吠").append(i).append("。\r\n");
        }
        text.append("第二章 渡口\r\n");
        // 150 numbered lines, 0 to 149, carry the second chapter past the 30000 mark into the next
        // chunk.
        for (int i = 0; i < 150; i++) {
            text.append("渡口的船家说，第").append(i).append("条船走了。\r\n");
        }
        text.append("第三章 归途\r\n归途尽头是家门。\r\n");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "雪夜.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written in GBK so the reader must detect the charset instead of assuming UTF-8.
            out.write(text.toString().getBytes(Charset.forName("GBK")));
        }

        MainActivity home = CoreTest.home();
        BookDetailResponse book = new BookDetailResponse();
        // A negative id together with a file path as the book URL opens the book from local
        // storage instead of from the server.
        book.setBook_id(-7);
        book.setBook_url(file.getPath());
        ActivityUtil.toReadActivity(home, book);
        ReadActivity read = open(home);
        assertTrue(page(read).startsWith("第一章 雪夜"));
        assertTrue(page(read).contains("风雪夜归人"));
        List<LocalBookBean> saved = DataSupport.where("bookpath=?", file.getPath()).find(LocalBookBean.class);
        // The book's LitePal record keeps the detected charset for the path.
        assertEquals("GBK", saved.get(0).getCharset());

        while (!page(read).startsWith("第二章 渡口")) {
            turn(read, 0.9f);
        }
        assertTrue(page(read).contains("第0条船走了"));
        while (!page(read).startsWith("第三章 归途")) {
            turn(read, 0.9f);
        }
        assertTrue(page(read).contains("归途尽头是家门。"));
        // The third chapter's page holds only its own text, so the chapter split is at its
        // heading.
        assertFalse(page(read).contains("船走了"));
        turn(read, 0.1f);
        // Going back from the third chapter shows the end of the second, including its last line,
        // numbered 149.
        assertTrue(page(read).contains("第149条船走了。"));
        assertFalse(page(read).contains("归途尽头"));
    }

    @Test
    public void anUnboughtVipChapterAsksToPayAndBuyingShowsItsText() {
        MainActivity home = CoreTest.home();
        ServerState.User user = newReader(home, "reader-buyer", 5, 8);
        ReadActivity read = open(home, 104, 10403);
        assertTrue(page(read).startsWith("第三章 来信"));
        // The VIP chapter shows its title but not its text until bought.
        assertFalse(page(read).contains(content(104, 10403).substring(0, 6)));
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pay.isShowing());
        View v = pay.getContentView();
        assertEquals("10花贝", ((TextView) v.findViewById(R.id.tv_price_num)).getText().toString());
        // The balance is real plus given points: 5 + 8 = 13, enough for the price of 10.
        assertEquals("余额：13花贝/花瓣", ((TextView) v.findViewById(R.id.tv_huabei)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.pay_vip).getVisibility());

        // With enough balance this button buys the chapter, then the text loads in the same
        // reader.
        v.findViewById(R.id.pay_recharge).performClick();
        waitUntil(() -> page(read).contains(content(104, 10403).substring(0, 6)));
        assertFalse(pay.isShowing());
        synchronized (server.state()) {
            assertTrue(user.bought.contains(10403));
            assertEquals(0, user.user_false_point);
            // Given points are spent first: all 8 go, and the other 2 of the 10 come from real
            // points, leaving 5 − 2 = 3.
            assertEquals(3, user.user_real_point);
        }
    }

    @Test
    public void thePayWindowOpensRechargeVipAndTasksAndVipReadersNeedNotPay() {
        MainActivity home = CoreTest.home();
        ServerState.User user = newReader(home, "reader-poor", 3, 0);
        ReadActivity read = open(home, 104, 10404);
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // With 3 points against a price of 10, the button offers recharge and opens the recharge
        // screen.
        assertEquals("立即充值", ((TextView) v.findViewById(R.id.pay_recharge)).getText().toString());
        v.findViewById(R.id.pay_recharge).performClick();
        assertTrue(started(read, "com.dormetro.booklibrary.ui.activity.RechargeActivity") != null);
        v.findViewById(R.id.pay_vip).performClick();
        assertTrue(started(read, "com.dormetro.booklibrary.ui.activity.OpenVipActivity") != null);
        v.findViewById(R.id.toTask).performClick();
        Intent task = started(read, SideWebViewActivity.class.getName());
        assertEquals("https://tasks.example/task_novel", task.getStringExtra(SideWebViewActivity.URL));
        synchronized (server.state()) {
            assertTrue(user.bought.isEmpty());
            // a VIP reader reads the monthly book's VIP chapters
            user.monthly_type = 1;
            // end_time is in seconds, an hour from now, so the monthly subscription is active when
            // the next reader opens.
            user.end_time = System.currentTimeMillis() / 1000 + 3600;
        }
        ReadActivity vip = open(home, 104, 10404);
        assertTrue(page(vip).contains(content(104, 10404).substring(0, 6)));
    }

    @Test
    public void atAChaptersEndARewardAndAMonthlyTicketUpdateTheCountsOnThePage() {
        MainActivity home = CoreTest.home();
        ServerState.User user = newReader(home, "reader-gift", 600, 0);
        int rewards = 0, tickets = 0;
        synchronized (server.state()) {
            user.monthly_ticket = 2;
            for (ServerState.Gift g : server.state().bookById(101).gifts) {
                // Gifts of type 0 count as one reward each; any other type adds its num to the
                // ticket total.
                if (g.type == 0) rewards++;
                else tickets += g.num;
            }
        }
        ReadActivity read = open(home, 101, 10101);
        // Pages are turned until the chapter-end block with the reward and ticket buttons appears.
        while (read.findViewById(R.id.chapter_end_layout).getVisibility() != View.VISIBLE) {
            turn(read, 0.9f);
        }
        assertTrue(page(read).endsWith("打赏 " + rewards + " 次　月票 " + tickets + " 张"));

        read.findViewById(R.id.read_reward).performClick();
        Dialog reward = latestDialog();
        assertEquals("花贝余额：600", ((TextView) reward.findViewById(R.id.hua_bei_num)).getText().toString());
        reward.findViewById(R.id.give).performClick();
        int rewardsAfter = rewards + 1;
        waitUntil(() -> page(read).contains("打赏 " + rewardsAfter + " 次"));
        // Giving a reward takes 100 points from the balance of 600.
        assertEquals("花贝余额：500", ((TextView) reward.findViewById(R.id.hua_bei_num)).getText().toString());

        read.findViewById(R.id.read_ticket).performClick();
        Dialog ticket = latestDialog();
        assertEquals("剩余：2票", ((TextView) ticket.findViewById(R.id.hua_bei_num)).getText().toString());
        ticket.findViewById(R.id.give).performClick();
        int ticketsAfter = tickets + 1;
        // The ticket count on the page rises by one and the user's tickets fall from 2 to 1.
        waitUntil(() -> page(read).endsWith("月票 " + ticketsAfter + " 张"));
        synchronized (server.state()) {
            assertEquals(500, user.user_real_point);
            assertEquals(1, user.monthly_ticket);
        }
    }

    @Test
    public void theMenuSharesAScreenshotShowsReadingTimeAndOffersTheAdFreeVideo() {
        MainActivity home = CoreTest.home();
        ServerState.User user = newReader(home, "reader-menu", 0, 0);
        synchronized (server.state()) {
            user.read_seconds.put(server.state().today().toString(), 600);
            // 600 seconds today is 10 minutes; the old day adds 3000, so the total is 3600
            // seconds, or 60 minutes.
            user.read_seconds.put("2001-01-01", 3000);
        }
        ReadActivity read = open(home, 103, 10301);
        // A tap in the middle third opens the menu.
        tap(read, 0.5f);
        assertEquals(View.VISIBLE, read.findViewById(R.id.read_menu).getVisibility());

        read.findViewById(R.id.menu_screenshot).performClick();
        Dialog shot = latestDialog();
        assertTrue(shot.isShowing());
        assertNotNull(((android.widget.ImageView) shot.findViewById(R.id.screen_shot_img)).getDrawable());
        Intent share = started(read, null);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent whose stream is the saved screenshot file.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("screen_shot_share_image.png"));
        shot.findViewById(R.id.image_back).performClick();
        assertFalse(shot.isShowing());
        // back freed the first shot; a second one is taken from the window again
        read.findViewById(R.id.menu_screenshot).performClick();
        assertNotNull(((android.widget.ImageView) latestDialog().findViewById(R.id.screen_shot_img)).getDrawable());
        // The second shot's share intent is taken here so the next started call finds the
        // reading-time share.
        started(read, null);

        read.findViewById(R.id.menu_read_time).performClick();
        Dialog time = latestDialog();
        // Only today's 600 seconds count for the week, because the old day is outside it.
        waitUntil(() -> "10分钟".equals(((TextView) time.findViewById(R.id.weekReadTime)).getText().toString()));
        assertEquals("60分钟", ((TextView) time.findViewById(R.id.totalReadTime)).getText().toString());
        assertEquals("阅读新秀", ((TextView) time.findViewById(R.id.title1)).getText().toString());
        time.findViewById(R.id.toShare).performClick();
        send = started(read, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("share_view_image.png"));
        // Sharing closes the reading-time dialog.
        assertFalse(time.isShowing());

        PreferenceHelper.putInt("ad_time", 30);
        PreferenceHelper.putInt("video_count", 3);
        read.findViewById(R.id.menu_no_ad).performClick();
        Dialog hint = latestDialog();
        assertEquals(read.getString(R.string.no_ad_hint_content, 30, 3),
                ((TextView) hint.findViewById(R.id.content)).getText().toString());
        hint.findViewById(R.id.iKnow).performClick();
        assertFalse(hint.isShowing());
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(read.getWindowManager())).getViews();
        // The ad-free bubble is the newest view added to the window manager.
        View bubble = windows.get(windows.size() - 1);
        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Tapping the bubble at (5, 5) with no video available shows a toast.
        assertEquals("暂时没有可观看的视频，请稍后再试", ShadowToast.getTextOfLatestToast());

        // leaving the reader before the bubble's snap (a second in) takes the bubble away quietly
        readers.remove(readers.size() - 1).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second later, past the snap, the bubble is gone from the window manager.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(read.getWindowManager())).getViews().contains(bubble));
    }

    @Test
    public void dayNightAndFestivalOverlaysFollowTheModeAndTheServerConfig() {
        MainActivity home = CoreTest.home();
        PreferenceHelper.putBoolean("read_night_mode", false);
        ReadActivity read = open(home, 107, 10701);
        // In day mode both festival overlays are in the layout.
        assertNotNull(read.findViewById(R.id.relative_festival));
        assertNotNull(read.findViewById(R.id.relative_festiva2));
        tap(read, 0.5f);
        read.findViewById(R.id.menu_night).performClick();
        // Night mode swaps the day overlay for the night one, and the menu button now offers day.
        assertNull(read.findViewById(R.id.relative_festival));
        assertNotNull(read.findViewById(R.id.relative_festival_night));
        assertEquals("日间", ((TextView) read.findViewById(R.id.menu_night)).getText().toString());
        // Reset so later readers open in day mode.
        PreferenceHelper.putBoolean("read_night_mode", false);

        synchronized (server.state()) {
            server.state().config.server_check.is_festival = 1;
        }
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // The splash screen reads the server config and stores the festival flag in
            // preferences.
            waitUntil(() -> PreferenceHelper.getInt("is_festival", 0) == 1);
        } finally {
            synchronized (server.state()) {
                // Restored so later splash runs store 0 again.
                server.state().config.server_check.is_festival = 0;
            }
        }
        ReadActivity festival = open(home, 107, 10701);
        // With the flag stored, a new reader shows the animated festival view instead of the day
        // overlay.
        assertNull(festival.findViewById(R.id.relative_festival));
        assertNotNull(festival.findViewById(R.id.image_anim1));
        // Reset so later readers do not show the festival.
        PreferenceHelper.putInt("is_festival", 0);
    }

    @Test
    public void aLoggedInReaderPastThreeHoursTodayIsToldOnce() {
        MainActivity home = CoreTest.home();
        newReader(home, "reader-long", 0, 0);
        String today = TimeUtil.getYearMonthDayDate();
        // Stores three hours in milliseconds, 10,800,000, under today's key as time already read.
        SharedPreferencesUtil.getInstance().putLong(today, 3 * 60 * 60 * 1000L);
        ReadActivity read = open(home, 105, 10501);
        String hint = read.getString(R.string.read_more_time_hint, UserBean.getInstance().getUser_nickname());
        waitUntil(() -> texts(read.getWindow().getDecorView()).contains(hint));
        // After the hint is shown, today's stored value is negative, which stops it from showing a
        // second time.
        assertTrue(SharedPreferencesUtil.getInstance().getLong(today, 0) < 0);
    }
}
