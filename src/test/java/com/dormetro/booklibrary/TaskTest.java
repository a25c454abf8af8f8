/*
 * Exercises the sign-in page, the daily and weekly task tabs and the screenshot upload page
 * against the test server. Each screen is opened through open(), which records its
 * ActivityController so closeScreens can take it through pause, stop and destroy after the test. A
 * test logs a fresh user in with loginNew, edits that user's records in server state under its
 * lock, then waits for the UI to show the change. Edits to shared server lists are undone in
 * finally blocks. pullToRefresh reaches the SwipeRefreshLayout's private listener by reflection to
 * refresh the way a pull gesture would.
 */
package com.dormetro.booklibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dormetro.booklibrary.enumeration.MessageJumpEnum;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.activity.FineTaskActivity;
import com.dormetro.booklibrary.ui.activity.SignActivity;
import com.dormetro.booklibrary.ui.activity.UploadCommentImgActivity;
import com.dormetro.booklibrary.ui.fragment.FineTaskFragment;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.PreferenceHelper;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.ServerTestBase;
import net.dralatix.reader.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookserver.ServerState;
import de.greenrobot.event.EventBus;

import static com.dormetro.booklibrary.CoreTest.home;
import static com.dormetro.booklibrary.CoreTest.loginAs;
import static com.dormetro.booklibrary.CoreTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 签到, 任务 and the task screenshot upload. */
public class TaskTest extends ServerTestBase {
    /**
     * The task screen is started by class name, as the store's entry does.
     */
    private static final String TASKS = "com.dormetro.booklibrary.ui.activity.FineTaskActivity";

    /**
     * Controllers of the activities opened in the current test; JUnit makes a new instance, and so
     * a new list, for each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void drawFramesAsTheClockMoves() {
        ShadowChoreographer.setPaused(true);
    }

    /** Screens opened here stop listening for events after the test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            // Steps each screen through the rest of its lifecycle in order, so destroy never runs
            // on a resumed activity.
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume before it is recorded for
        // teardown.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        // Idles 100 ms so the screen's first requests and frames run before the caller looks at
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return c.get();
    }

    /** Logs in as a new user with a bound phone (so 我的 opens no bind page). */
    private static ServerState.User loginNew(MainActivity home, String device) {
        synchronized (server.state()) {
            // The user is created only when none exists for this device, so repeated calls with
            // the same device reuse one user.
            if (server.state().userBySn(device) == null) {
                server.state().newUser(device).user_mobile = "13900000013";
            }
        }
        return loginAs(home, device);
    }

    /** As the store page's 任务 entry opens it. */
    private FineTaskActivity openTasks(Context from) {
        return open(FineTaskActivity.class, new Intent().setClassName(from, TASKS));
    }

    private static FineTaskFragment page(FineTaskActivity tasks, int tab) {
        // Relies on the fragment manager listing the tab fragments in order: index 0 is the daily
        // tab and 1 the weekly tab.
        return (FineTaskFragment) tasks.getSupportFragmentManager().getFragments().get(tab);
    }

    private static List<String> rows(FineTaskFragment page) {
        return texts(page.getView());
    }

    private static void pullToRefresh(FineTaskFragment page) throws Exception {
        // Reads the support library's private mListener field; the lookup throws if that field is
        // absent.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.getView().findViewById(R.id.refreshLayout))).onRefresh();
    }

    @Test
    public void signInShowsTheWeekSignsOnTheServerAndKeepsTheReminder() {
        MainActivity home = home();
        ServerState.User user = loginNew(home, "device-sign-13");
        LocalDate today = server.state().today();
        synchronized (server.state()) {
            // Two signed days before today make the count show 2. The gift messages then need 5
            // more days and, after today's sign, 4.
            user.signin_days.add(today.minusDays(2).toString());
            user.signin_days.add(today.minusDays(1).toString());
        }
        // Points are read before signing so the award can be checked as a difference of 10.
        int points = user.user_false_point;
        // Drops earlier launches so the next started activity is the sign page.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.sign_layout).performClick();
        SignActivity sign = open(SignActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView strip = sign.findViewById(R.id.recyclerView);
        waitUntil(() -> texts(strip).size() == 14);
        assertEquals("2", text(sign, R.id.signNum));
        assertEquals("再签到5天可领礼品", text(sign, R.id.appendNum));
        assertTrue(text(sign, R.id.rewardHint).startsWith("今日签到可获得"));
        assertTrue(text(sign, R.id.rewardHint).endsWith(" 10花瓣"));
        List<String> days = texts(strip);
        // Odd positions hold the day rewards; today and tomorrow show words in their own slots,
        // and the last slot shows the gift.
        assertEquals(Arrays.asList("+5", "+5", "今日", "+10", "明日", "+10", "+15", "+15", "礼品"),
                Arrays.asList(days.get(1), days.get(3), days.get(4), days.get(5), days.get(6), days.get(7), days.get(9), days.get(11), days.get(13)));
        // The strip's second child, an earlier day, shows the check mark; the third, today, does
        // not until signed.
        assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.checkIn).getVisibility());
        assertEquals(View.GONE, strip.getChildAt(2).findViewById(R.id.checkIn).getVisibility());

        sign.findViewById(R.id.signBtn).performClick();
        // the count shows at once, the strip once it is laid out again
        waitUntil(() -> "3".equals(text(sign, R.id.signNum))
                && strip.getChildAt(2).findViewById(R.id.checkIn).getVisibility() == View.VISIBLE);
        assertTrue(user.signin_days.contains(today.toString()));
        assertEquals(points + 10, user.user_false_point);
        assertEquals("已签到", text(sign, R.id.signBtn));
        // The total of 20 is the two earlier days' +5 each plus today's +10.
        assertEquals("已累积获得20花瓣", text(sign, R.id.totalNum));
        assertEquals("再签到4天可领礼品", text(sign, R.id.appendNum));
        assertEquals(View.VISIBLE, strip.getChildAt(2).findViewById(R.id.checkIn).getVisibility());
        sign.findViewById(R.id.signBtn).performClick();
        // A second tap on the same day only shows a toast.
        assertEquals("今日已签到,明天再来吧", ShadowToast.getTextOfLatestToast());

        sign.findViewById(R.id.rightText).performClick();
        waitUntil(() -> sign.findViewById(R.id.rightText).isSelected());
        assertEquals(1, user.sign_notice);
        // off and on again while the user info cannot be fetched: the kept flag follows the toggle
        settle();
        server.fail("getUserBean");
        // Turns the reminder off, then on. Even with the user info request failing, the kept
        // UserBean flag ends at 0 and then 1.
        for (boolean on : new boolean[]{false, true}) {
            sign.findViewById(R.id.rightText).performClick();
            waitUntil(() -> sign.findViewById(R.id.rightText).isSelected() == on);
            assertEquals(on ? 1 : 0, UserBean.getInstance().getSign_notice());
        }
    }

    @Test
    public void theSignPageTakesTheFestivalSkinWhenTheServerConfigNamesIt() {
        int dayColor = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.new_year_day_color);
        SignActivity plain = open(SignActivity.class, null);
        // Without the festival config, the sign count does not use the festival day colour.
        assertTrue(dayColor != ((TextView) plain.findViewById(R.id.signNum)).getCurrentTextColor());
        synchronized (server.state()) {
            server.state().config.server_check.is_festival = 1;
        }
        try {
            // Starting the launcher activity lets the app read the changed server config; the wait
            // lasts until the app reports festival mode.
            open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            waitUntil(() -> AppUtil.isFestival(null));
        } finally {
            synchronized (server.state()) {
                // The server flag is reset in finally, but the app has already taken festival
                // mode, so the next sign page uses the festival colour.
                server.state().config.server_check.is_festival = 0;
            }
        }
        SignActivity festival = open(SignActivity.class, null);
        assertEquals(dayColor, ((TextView) festival.findViewById(R.id.signNum)).getCurrentTextColor());
    }

    @Test
    public void taskTabsShowTheTasksWithTheUsersProgressRefreshAndSayWhenEmpty() throws Exception {
        MainActivity home = home();
        ServerState.User user = loginNew(home, "device-task-13");
        String today = server.state().today().toString();
        synchronized (server.state()) {
            user.signin_days.add(today);
            // 600 seconds is 10 minutes, shown as 10/30 on the daily reading task and 10/300 on
            // the weekly one.
            user.read_seconds.put(today, 600);
        }
        FineTaskActivity tasks = openTasks(home);
        FineTaskFragment daily = page(tasks, 0);
        FineTaskFragment weekly = page(tasks, 1);
        waitUntil(() -> rows(daily).contains("分享作品") && rows(weekly).contains("阅读300分钟"));
        assertEquals(Arrays.asList(
                "每日签到", "1/1", "奖励10花瓣  VIP奖励20花瓣", "已完成",
                "阅读30分钟", "10/30", "奖励20花瓣  VIP奖励30花瓣", "未完成",
                "分享作品", "0/1", "奖励30花瓣  VIP奖励50花瓣", "去完成"), rows(daily));
        assertEquals(Arrays.asList(
                "市场好评", "新手", "0/1", "奖励50花瓣  VIP奖励80花瓣", "去完成",
                "签到5天", "1/5", "奖励30花瓣  VIP奖励60花瓣", "未完成",
                "阅读300分钟", "10/300", "奖励50花瓣  VIP奖励100花瓣", "未完成"), rows(weekly));

        synchronized (server.state()) {
            // 1800 seconds is 30 minutes, which completes the 30-minute task after a refresh.
            user.read_seconds.put(today, 1800);
        }
        pullToRefresh(daily);
        waitUntil(() -> rows(daily).contains("30/30"));
        // Each daily row gives four texts: name, progress, reward, status. Index 7 is therefore
        // the second row's status.
        assertEquals("已完成", rows(daily).get(7));

        List<ServerState.Task> all;
        synchronized (server.state()) {
            all = new ArrayList<>(server.state().tasks);
            // Removing every task with period 1 empties the weekly tab while the daily tab keeps
            // its tasks. A copy of the full list is restored in finally.
            server.state().tasks.removeIf(t -> t.period == 1);
        }
        try {
            FineTaskActivity again = openTasks(home);
            waitUntil(() -> rows(page(again, 0)).contains("每日签到"));
            assertEquals(Arrays.asList("暂时没有任务"), rows(page(again, 1)));
        } finally {
            synchronized (server.state()) {
                server.state().tasks.clear();
                server.state().tasks.addAll(all);
            }
        }
    }

    /** Taps the row's button and opens the screen it asks for. */
    private UploadCommentImgActivity openRow(FineTaskActivity tasks, FineTaskFragment page, int row, int type) {
        RecyclerView list = page.getView().findViewById(R.id.uRecyclerView);
        // row is a child index of the laid-out list. The -1 default means an intent without a type
        // fails the check.
        list.getChildAt(row).findViewById(R.id.taskBtn).performClick();
        Intent intent = shadowOf(tasks).getNextStartedActivity();
        assertEquals(UploadCommentImgActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", -1));
        return open(UploadCommentImgActivity.class, intent);
    }

    @Test
    public void screenshotTasksUploadToTheServerAndTheShareTaskSendsTheHomeToTheStore() throws Exception {
        MainActivity home = home();
        ServerState.User user = loginNew(home, "device-upload-13");
        FineTaskActivity tasks = openTasks(home);
        FineTaskFragment daily = page(tasks, 0);
        FineTaskFragment weekly = page(tasks, 1);
        waitUntil(() -> rows(daily).contains("分享作品") && rows(weekly).contains("市场好评"));

        UploadCommentImgActivity share = openRow(tasks, daily, 2, 1);
        assertEquals("分享作品", text(share, R.id.title_text));
        assertEquals("去分享", text(share, R.id.comment));
        // The share button closes the page and moves the home pager to page 1. The posted events
        // then move it to 2, 3 and 0 in turn.
        share.findViewById(R.id.comment).performClick();
        assertTrue(share.isFinishing());
        assertEquals(1, home.getmHomeViewPager().getCurrentItem());
        EventBus.getDefault().post(MessageJumpEnum.MESSAGE_JUMP_SQUARE);
        assertEquals(2, home.getmHomeViewPager().getCurrentItem());
        EventBus.getDefault().post(MessageJumpEnum.MESSAGE_JUMP_PERSON_CENTER);
        assertEquals(3, home.getmHomeViewPager().getCurrentItem());
        EventBus.getDefault().post(MessageJumpEnum.MESSAGE_JUMP_BOOKSHELF);
        assertEquals(0, home.getmHomeViewPager().getCurrentItem());

        UploadCommentImgActivity comment = openRow(tasks, weekly, 0, 0);
        assertEquals("市场好评", text(comment, R.id.title_text));
        comment.findViewById(R.id.comment).performClick();
        // The good-comment button opens the market page for this app's own package.
        assertEquals("market://details?id=" + comment.getPackageName(), shadowOf(comment).getNextStartedActivity().getDataString());

        comment.findViewById(R.id.upload_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(comment).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File shot = new File(comment.getCacheDir(), "shot.png");
        // Writes a 40×60 PNG to the cache dir and returns it as the picked content, like a gallery
        // pick would.
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(comment).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        waitUntil(() -> comment.findViewById(R.id.examine_hint).getVisibility() == View.VISIBLE);
        assertEquals("上传成功，待审核", ShadowToast.getTextOfLatestToast());
        assertEquals("更新截图", text(comment, R.id.upload_img));

        ServerState.Upload upload = null;
        synchronized (server.state()) {
            for (ServerState.Upload u : server.state().uploads) {
                // Keeps the last upload made by this user.
                if (u.user_id == user.user_id) upload = u;
            }
        }
        assertEquals(1, upload.type);
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // Reads back the image through the URL the app stored in good_comment_image, and expects
        // it byte for byte equal to the stored upload.
        try (InputStream in = new URL(PreferenceHelper.getString("good_comment_image", "")).openStream()) {
            for (int b; (b = in.read()) != -1; ) served.write(b);
        }
        assertTrue(upload.bytes.length > 0);
        assertArrayEquals(upload.bytes, served.toByteArray());

        UploadCommentImgActivity next = open(UploadCommentImgActivity.class, new Intent().putExtra("type", 0));
        // A new upload page already shows the pending-review state from the earlier upload.
        assertEquals(View.VISIBLE, next.findViewById(R.id.examine_hint).getVisibility());
        assertEquals("更新截图", text(next, R.id.upload_img));
        // a failed upload closes the loading dialog and says so
        server.fail("uploadfile_create");
        next.findViewById(R.id.upload_img).performClick();
        shadowOf(next).receiveResult(shadowOf(next).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pullToRefresh(weekly);
        // After a refresh, the weekly 市场好评 row shows 1/1 and 已完成.
        waitUntil(() -> rows(weekly).subList(0, 5).equals(Arrays.asList("市场好评", "新手", "1/1", "奖励50花瓣  VIP奖励80花瓣", "已完成")));
    }
}
