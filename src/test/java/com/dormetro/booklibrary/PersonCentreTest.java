/*
 * Tests for 我的 (the home's third page) and the home's pop-up, run against the test server. Users
 * are created with a bound phone, given field values under the server-state lock, and logged in
 * through CoreTest.loginAs. Changes made later on the server reach the page only after a refetch,
 * triggered by a tab round trip, a GetToken.REFRESH post or a result from the sign page.
 * waitForTickets uses a fresh monthly_ticket count as proof that such a refetch landed.
 * Server-check config (images, pop-up activity) reaches the home only through a splash run that
 * saves it to a "person_item" file. Each test resets the server's config in a finally block, so
 * later tests see the defaults.
 */
package com.dormetro.booklibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dormetro.booklibrary.enumeration.GetToken;
import com.dormetro.booklibrary.model.store.AppUpDateModel;
import com.dormetro.booklibrary.ui.activity.FineSettingActivity;
import com.dormetro.booklibrary.ui.dialog.ActivityPopDialog;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.Util;
import com.google.gson.Gson;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.ServerTestBase;
import net.dralatix.reader.activity.LoginActivity;
import net.dralatix.reader.activity.SideWebViewActivity;
import net.dralatix.reader.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;

import bookserver.ServerState;
import de.greenrobot.event.EventBus;

import static com.dormetro.booklibrary.CoreTest.home;
import static com.dormetro.booklibrary.CoreTest.loginAs;
import static com.dormetro.booklibrary.CoreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的 (home page 3) and the home's pop-up. The bind-phone reminder is CoreTest's first test. */
public class PersonCentreTest extends ServerTestBase {

    @Before
    public void drawFramesAsTheClockMoves() {
        // Same frame pausing as CoreTest; it needs its own @Before because this class does not
        // extend CoreTest.
        ShadowChoreographer.setPaused(true);
    }

    /** A new account with a bound phone (so no bind page opens). */
    private static ServerState.User newUser() {
        synchronized (server.state()) {
            // The nanoTime suffix gives each call its own sn, so every test logs in as a fresh
            // account.
            ServerState.User u = server.state().newUser("person-" + System.nanoTime());
            // With a bound mobile the person centre skips the bind page, which would otherwise be
            // the next started activity and upset started().
            u.user_mobile = "13900000015";
            return u;
        }
    }

    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Keeps only the simple class name, because the greedy ".*\\." removes everything up to
        // the last dot. For example, "net.dralatix.reader.activity.LoginActivity" becomes
        // "LoginActivity". Returns null when nothing was started.
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** What Glide was asked to show in the view: a URL or a resource id. */
    static Object glideModel(View view) throws Exception {
        // Glide keeps its request as the view's tag, and reflection reads that request's "model"
        // field. The call fails when the view has no tag or the tag's class has no such field.
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** The splash fetches server_check and keeps the config. */
    private static void runSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The file's appearance in the app's files directory marks that the splash has saved the
        // config.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "person_item");
        waitUntil(saved::exists);
    }

    /** The splash keeps a config that carries this activity; the server's config is then reset. */
    static void runSplashWith(ServerState.Activities activity) {
        ServerState.ServerCheck check = server.state().config.server_check;
        synchronized (server.state()) {
            check.activities = activity;
        }
        // The finally block resets the config even when the wait fails, so the pop-up does not
        // leak into other tests.
        try {
            runSplash();
        } finally {
            synchronized (server.state()) {
                check.activities = null;
            }
        }
    }

    /**
     * Leaving 我的 and coming back shows it again, which makes it refetch the user.
     */
    private static void reshow(MainActivity home) {
        home.findViewById(R.id.tab_shelf).performClick();
        home.findViewById(R.id.tab_me).performClick();
    }

    private static void setTickets(ServerState.User user, int tickets) {
        synchronized (server.state()) {
            user.monthly_ticket = tickets;
        }
    }

    private static void waitForTickets(MainActivity home, int tickets) {
        // The label shows the count followed by "张 月底清零", so the text matches only once a fetch
        // carrying that count is shown.
        waitUntil(() -> (tickets + "张 月底清零").equals(text(home, R.id.month_ticket_num)));
    }

    @Test
    public void headerShowsTheServersUserAndRefetchesOnShowTokenAndResults() throws Exception {
        ServerState.User user = newUser();
        ServerState.User fan = newUser();
        String today = LocalDate.now().toString();
        synchronized (server.state()) {
            user.user_nickname = "林间读者";
            user.user_avatar = "img/cover.png";
            // Twenty years and ten days back, in epoch seconds, gives "20岁" on any day. The extra
            // days keep the age from depending on whether the birthday falls today.
            user.user_birthday = LocalDate.now().minusYears(20).minusDays(10).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            user.user_real_point = 12;
            user.user_false_point = 30;
            user.monthly_ticket = 3;
            user.monthly_type = 1;
            // End time one day from now, in seconds, keeps the monthly membership active, so
            // userVip shows.
            user.end_time = System.currentTimeMillis() / 1000 + 86400;
            user.is_author = 1;
            user.signin_days.add(LocalDate.now().minusDays(1).toString());
            user.signin_days.add(today);
            // 600 s today shows as "今日已读10分钟". Adding 7200 s gives 7800 s in total, which is 2.17
            // hours and shows as "2.2小时".
            user.read_seconds.put(today, 600);
            user.read_seconds.put(LocalDate.now().minusDays(3).toString(), 7200);
            // A mutual follow gives both follow_num and fans_num a count of 1.
            user.follows.add(fan.user_id);
            fan.follows.add(user.user_id);
        }
        MainActivity home = home();
        assertEquals("点击登录", text(home, R.id.user_name));
        assertEquals("0", text(home, R.id.fans_num));
        assertEquals("签到有奖", text(home, R.id.sign_num));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.uidLayout).getVisibility());
        home.findViewById(R.id.user_head).performClick();
        assertEquals("LoginActivity", started(home));

        loginAs(home, user.sn);
        assertEquals("UID:" + user.user_id, text(home, R.id.user_id));
        assertEquals("20岁", text(home, R.id.user_age));
        assertEquals("12花贝 / 30花瓣", text(home, R.id.money_num));
        // Two sign-in days show as "签到2天". Because today is among them, sign_dot stays hidden.
        assertEquals("签到2天", text(home, R.id.sign_num));
        assertEquals("1", text(home, R.id.follow_num));
        assertEquals("1", text(home, R.id.fans_num));
        assertEquals("0", text(home, R.id.square_num));
        // the seed's notices for everyone, all unread
        assertEquals(String.valueOf(server.state().notices.stream().filter(n -> n.user_id == 0).count()), text(home, R.id.message_num));
        assertEquals(View.VISIBLE, home.findViewById(R.id.message_num).getVisibility());
        assertEquals("3张 月底清零", text(home, R.id.month_ticket_num));
        assertEquals("累积读2.2小时 / 今日已读10分钟", text(home, R.id.user_readTime));
        assertEquals(View.VISIBLE, home.findViewById(R.id.userVip).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.my_book_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sign_dot).getVisibility());
        // The avatar's relative path is loaded from the server's base URL.
        assertEquals(server.baseUrl() + "img/cover.png", glideModel(home.findViewById(R.id.user_head)));

        // Each refresh trigger sets a new ticket count, 4, 5 and then 6, so a value left from an
        // earlier fetch cannot pass.
        setTickets(user, 4);
        reshow(home);
        waitForTickets(home, 4);
        setTickets(user, 5);
        EventBus.getDefault().post(GetToken.REFRESH);
        waitForTickets(home, 5);
        setTickets(user, 6);
        home.findViewById(R.id.sign_layout).performClick();
        // Handing RESULT_OK back for the sign page's intent makes 我的 refetch.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitForTickets(home, 6);
    }

    @Test
    public void completeProfilePromptOpensTheProfileAndItsCloseLastsUntilLogout() {
        ServerState.User user = newUser();
        MainActivity home = home();
        loginAs(home, user.sn);
        // nickname and mobile of five items
        assertEquals(View.VISIBLE, home.findViewById(R.id.perfectInformation).getVisibility());
        // Nickname and mobile are 2 of 5 items, which gives 40%.
        assertEquals("40%", text(home, R.id.progress));
        assertEquals(40, ((ProgressBar) home.findViewById(R.id.progressBar)).getProgress());
        // the label goes along the bar once the bar has a width: on the next fetch
        setTickets(user, 1);
        reshow(home);
        waitForTickets(home, 1);
        // The bar has a width only after layout, which is why this is read after a refetch.
        int barWidth = home.findViewById(R.id.progressBar1).getWidth();
        assertTrue(barWidth > 0);
        // Integer arithmetic happens first, then the 1.05 factor. For example, width 500 gives
        // 500*60/100 = 300, times 1.05 gives 315.
        assertEquals((int) (barWidth * 60 / 100 * 1.05),
                ((RelativeLayout.LayoutParams) home.findViewById(R.id.progress).getLayoutParams()).leftMargin);
        home.findViewById(R.id.toPerfectUserInfo).performClick();
        assertEquals("SetUserDataActivity", started(home));

        // Closing hides the prompt, a later refetch keeps it hidden, and only a logout brings it
        // back at the next login.
        home.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.perfectInformation).getVisibility());
        setTickets(user, 2);
        reshow(home);
        waitForTickets(home, 2);
        assertEquals(View.GONE, home.findViewById(R.id.perfectInformation).getVisibility());

        home.findViewById(R.id.setting_layout).performClick();
        FineSettingActivity setting = Robolectric.buildActivity(FineSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.exitLogin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(setting::isFinishing);
        loginAs(home, user.sn);
        assertEquals(View.VISIBLE, home.findViewById(R.id.perfectInformation).getVisibility());
    }

    @Test
    public void modeZeroFromTheServerHidesTaskWalletAndTicketEntries() {
        int[] entries = {R.id.task_layout, R.id.account_layout, R.id.month_ticket_layout, R.id.doTask};
        // This PreferenceHelper is the net.dralatix.reader one, not booklibrary's. The mode is set
        // before the home is built so that 我的 reads it when it is first shown.
        net.dralatix.reader.utils.PreferenceHelper.putInt("mode", 0);
        MainActivity home = home();
        for (int id : entries) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
        net.dralatix.reader.utils.PreferenceHelper.putInt("mode", 1);
        // After the mode changes, only a fresh showing of 我的 applies it.
        reshow(home);
        for (int id : entries) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void everyEntryOpensItsScreenAndAllButSettingsAndHelpAskForLogin() {
        MainActivity home = home();
        // While logged out, settings and help open directly, but openVip opens the login page.
        home.findViewById(R.id.setting_layout).performClick();
        assertEquals("FineSettingActivity", started(home));
        home.findViewById(R.id.help_layout).performClick();
        assertEquals("HelpAndFeedbackActivity", started(home));
        home.findViewById(R.id.openVip).performClick();
        assertEquals("LoginActivity", started(home));

        loginAs(home, newUser().sn);
        // Drops activities started during login, so started() sees only what the entry clicks
        // open.
        shadowOf(home).clearNextStartedActivities();
        int[] ids = {R.id.user_head, R.id.square_num_layout, R.id.fans_num_layout, R.id.follow_num_layout,
                R.id.sign_layout, R.id.account_layout, R.id.my_book_layout, R.id.message_layout,
                R.id.comment_book_layout, R.id.history_layout, R.id.openVip};
        String[] screens = {"SetUserDataActivity", "MyPostActivity", "MyFollowActivity", "MyFollowActivity",
                "SignActivity", "AccountActivity", "MyWorksActivity", "MyNewsActivity",
                "MyBookReviewActivity", "BrowseRecordActivity", "OpenVipActivity"};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            // Peeked first, because started() consumes the intent before its extras are checked.
            Intent next = shadowOf(home).peekNextStartedActivity();
            assertEquals(screens[i], started(home));
            if (ids[i] == R.id.fans_num_layout || ids[i] == R.id.follow_num_layout) {
                // Both follow entries open MyFollowActivity; the "type" extra tells them apart
                // (fans 0, follows 1).
                assertEquals(ids[i] == R.id.fans_num_layout ? 0 : 1, next.getIntExtra("type", -1));
            }
        }
        // These entries open SideWebViewActivity, each with its URL passed as an extra.
        int[] web = {R.id.month_ticket_layout, R.id.task_layout, R.id.doTask};
        String[] urls = {"https://s.booksite.example/web_page?p=monthly_ticket_rule_2",
                "https://s.booksite.example/task_novel", "https://s.booksite.example/task_novel"};
        for (int i = 0; i < web.length; i++) {
            home.findViewById(web[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(SideWebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(urls[i], next.getStringExtra(SideWebViewActivity.URL));
        }
    }

    /** Counts the moving dots the wave views draw (all three when none is named). */
    private static int dots(MainActivity home, int... views) {
        // The count sits in an array so the anonymous Canvas can increase it.
        int[] n = {0};
        // Every drawCircle on this Canvas counts as one dot, so 0 means no wave drew anything.
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                n[0]++;
            }
        };
        for (int id : views.length > 0 ? views : new int[]{R.id.bezierView, R.id.bezierView2, R.id.bezierView3}) {
            home.findViewById(id).draw(canvas);
        }
        return n[0];
    }

    @Test
    public void wavesRunWhileShownTheUpdateDotFollowsTheCheckAndImagesComeFromTheConfig() throws Exception {
        // With no images in the config, the background is the bundled resource.
        assertEquals(R.mipmap.new_person_bg, glideModel(home().findViewById(R.id.personCenterBg)));
        ServerState.ServerCheck check = server.state().config.server_check;
        synchronized (server.state()) {
            // Only message_icon is given without its big pair. That leaves messageImg on its
            // bundled icon, while history has no entry at all.
            check.images.put("ucenter_bg", "img/splash.png");
            check.images.put("ucenter_big_bg", "img/cover.png");
            check.images.put("my_account_icon", "img/cover.png");
            check.images.put("my_account_big_icon", "img/splash.png");
            check.images.put("message_icon", "img/cover.png");
        }
        try {
            runSplash();
        } finally {
            synchronized (server.state()) {
                check.images.clear();
            }
        }
        MainActivity home = home();
        // The background comes from ucenter_bg, not ucenter_big_bg.
        assertEquals(server.baseUrl() + "img/splash.png", glideModel(home.findViewById(R.id.personCenterBg)));
        assertEquals(server.baseUrl() + "img/cover.png", glideModel(home.findViewById(R.id.accountImg)));
        // only one of the pair: the bundled icon
        assertEquals(R.mipmap.new_message_icon, glideModel(home.findViewById(R.id.messageImg)));
        assertEquals(R.mipmap.history_icon, glideModel(home.findViewById(R.id.historyImg)));

        assertTrue(dots(home) > 0);
        home.findViewById(R.id.tab_shelf).performClick();
        // Leaving 我的 stops the waves, so nothing is drawn.
        assertEquals(0, dots(home));
        home.findViewById(R.id.tab_me).performClick();
        assertTrue(dots(home) > 0);
        // hidden in the second wave's pause between runs, the waves stay stopped
        waitUntil(() -> dots(home, R.id.bezierView2) == 0);
        home.findViewById(R.id.tab_shelf).performClick();
        // Four seconds pass while hidden; no dots afterwards shows the waves did not restart on
        // their own.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(0, dots(home));
        home.findViewById(R.id.tab_me).performClick();

        assertEquals(View.GONE, home.findViewById(R.id.new_dot).getVisibility());
        // An update check answered with version_code 1000 shows the new_dot on 我的.
        Util.chechForUpdata("test", new Gson().fromJson("{\"version_code\":1000}", AppUpDateModel.class), null, false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.new_dot).getVisibility());
    }

    @Test
    public void theSignIconOfEachNewHomeShakes() {
        String device = newUser().sn;
        // The first home is logged in, and the second is a new home for the same logged-in
        // session.
        for (int i = 0; i < 2; i++) {
            MainActivity home = home();
            if (i == 0) {
                loginAs(home, device);
            }
            settle();
            View sign = home.findViewById(R.id.sign_img);
            float most = 0;
            // Forty 100 ms steps cover four seconds, keeping the largest absolute rotation seen.
            for (int t = 0; t < 40; t++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                most = Math.max(most, Math.abs(sign.getRotation()));
            }
            assertTrue(most > 0);
        }
    }

    /** Shows the pop-up with this link, taps its image and tells what opened (null for nothing). */
    private static String tap(MainActivity home, String link) {
        // Building the dialog shows it, which is why it is then read back as the latest dialog.
        new ActivityPopDialog(home, server.baseUrl() + "img/splash.png", link);
        Dialog pop = ShadowDialog.getLatestDialog();
        pop.findViewById(R.id.imageView).performClick();
        // A missing start turns into the string "null". " shown" is added while the dialog stays
        // open, as it does for actions that need a login.
        return started(home) + (pop.isShowing() ? " shown" : "");
    }

    @Test
    public void homePopUpFromTheConfigFollowsItsLinkThenCloses() throws Exception {
        ServerState.Activities activity = new ServerState.Activities();
        activity.image = "img/splash.png";
        activity.url = "https://s.booksite.example/double_eleven";
        runSplashWith(activity);
        MainActivity home = home();
        // Drops anything started while the home was opening, so only the pop-up's link is seen.
        shadowOf(home).clearNextStartedActivities();
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        assertEquals(server.baseUrl() + "img/splash.png", glideModel(pop.findViewById(R.id.imageView)));
        pop.findViewById(R.id.imageView).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals("https://s.booksite.example/double_eleven", web.getStringExtra(SideWebViewActivity.URL));
        assertFalse(pop.isShowing());

        String app = "reader://open?action=";
        // book_store without type only switches the pager to page 1, and square switches it to
        // page 2; neither starts an activity.
        assertEquals("null", tap(home, app + "book_store"));
        assertEquals(1, home.getmHomeViewPager().getCurrentItem());
        assertEquals("StoreDetailsActivity", tap(home, app + "book_store&type=3&gender=2"));
        assertEquals("null", tap(home, app + "square"));
        assertEquals(2, home.getmHomeViewPager().getCurrentItem());
        assertEquals("null", tap(home, app + "book_shelf"));
        assertEquals("BookDetailActivity", tap(home, app + "book_detail&book_id=7"));
        assertEquals("ReadActivity", tap(home, app + "book_read&book_id=7&chapter_id=2"));
        assertEquals("SearchActivity", tap(home, app + "search"));
        // While logged out, signing and recharge open the login page and keep the pop-up open.
        assertEquals("LoginActivity shown", tap(home, app + "user_signing"));
        assertEquals("LoginActivity shown", tap(home, app + "recharge"));
        loginAs(home, newUser().sn);
        assertEquals("SignActivity", tap(home, app + "user_signing"));
        assertEquals("RechargeActivity", tap(home, app + "recharge"));

        new ActivityPopDialog(home, server.baseUrl() + "img/splash.png", app + "search");
        pop = ShadowDialog.getLatestDialog();
        // Closing dismisses the pop-up without following its link.
        pop.findViewById(R.id.close).performClick();
        assertFalse(pop.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
