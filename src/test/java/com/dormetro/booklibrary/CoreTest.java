/*
 * Robolectric tests of the app's core account flow, run against the test server held by the base
 * class. Each test starts a home, moves to the 我的 tab and acts as a user would, then checks both
 * the page and the server's ServerState. home, text, login and loginAs are shared helpers that
 * PersonCentreTest also imports statically. loginAs builds on login, and both need a home already
 * showing 我的 while logged out. Users on the server are changed only inside
 * synchronized(server.state()), under the same lock the helpers use.
 */
package com.dormetro.booklibrary;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormetro.booklibrary.enumeration.GetToken;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.activity.FineSettingActivity;
import com.dormetro.booklibrary.ui.activity.HelpAndFeedbackActivity;
import com.dormetro.booklibrary.util.PreferenceHelper;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;
import com.dormetro.booklibrary.util.AppUtil;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.R;
import net.dralatix.reader.ServerTestBase;
import net.dralatix.reader.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import bookserver.ServerState;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoreTest extends ServerTestBase {

    /**
     * Collects every GetToken posted on the default EventBus. greenrobot EventBus finds the
     * handler by its onEventMainThread name and calls it on the main thread.
     */
    public static class TokenEvents {
        /**
         * Grows in delivery order, and a test reads its size to count how many GetToken posts
         * happened while it was registered.
         */
        final List<GetToken> got = new ArrayList<>();

        public void onEventMainThread(GetToken e) {
            got.add(e);
        }
    }

    /**
     * The person centre's sign icon and waves animate without end; with frames drawn only as the
     * main looper's clock moves on (idleFor), idle() returns. A frame waiting to be drawn holds
     * back the main looper's other messages until the clock moves on.
     */
    @Before
    public void drawFramesAsTheClockMoves() {
        ShadowChoreographer.setPaused(true);
    }

    /** A new home, on its 我的 page. */
    public static MainActivity home() {
        MainActivity home = startHome(null);
        // Moves the paused main-looper clock 100 ms, so messages posted during start-up that fall
        // due in that window run before the tab is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Shows 我的, which login and loginAs need because they read and click R.id.user_name.
        home.findViewById(R.id.tab_me).performClick();
        return home;
    }

    public static String text(android.app.Activity activity, int id) {
        // Throws NullPointerException when the id is not in the activity, and ClassCastException
        // when the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in as a user would: 我的's "点击登录" opens the login page, then "登录". */
    public static void login(MainActivity home) {
        // Precondition: the app is logged out, or the header would show the user's nickname
        // instead.
        assertEquals("点击登录", text(home, R.id.user_name));
        home.findViewById(R.id.user_name).performClick();
        // getNextStartedActivity consumes the recorded intent, so a later call will not see this
        // one again.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), page.getComponent().getClassName());
        // Robolectric records started activities but does not launch them, so the login page is
        // built from the captured intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, page).setup().get();
        login.findViewById(R.id.login).performClick();
        // The login page finishes itself once login is done, so isFinishing serves as the
        // completion signal.
        waitUntil(login::isFinishing);
    }

    /** Logs in on a phone the server knows (a seeded user with a bound mobile) and waits for 我的. */
    public static ServerState.User loginAs(MainActivity home, String device) {
        // The "sn" preference picks the device identity sent with requests, and the server maps it
        // to a seeded user. For example, "device-10001" logs in as that device's user.
        PreferenceHelper.putString("sn", device);
        login(home);
        ServerState.User user = server.state().userBySn(device);
        // The server's nickname appearing on 我的 shows that the page has refetched the user after
        // login.
        waitUntil(() -> user.user_nickname.equals(text(home, R.id.user_name)));
        // 我的 fetches the user twice at login (the login callback and GetToken): let the later
        // answer land too, or it may come after the test has changed the user on the server
        settle();
        // The stored token must match the server's token once both fetches have landed.
        assertEquals(user.token, AppUtil.getToken());
        return user;
    }

    @Test
    public void gatedActionOpensTheLoginPageWhichLogsInOnTheServer() {
        MainActivity home = home();
        TokenEvents events = new TokenEvents();
        // Registered only around login, so the single expected GetToken comes from the login
        // itself.
        EventBus.getDefault().register(events);
        login(home);
        EventBus.getDefault().unregister(events);

        // A new user has no bound phone: the person centre keeps the token for binding (token2)
        // and opens the bind page.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith(".BindPhoneActivity"));
        // The new user the server made for this device is found through the same sn header value
        // the app sends.
        ServerState.User user = server.state().userBySn(AppUtil.getHeaderSnValue());
        assertEquals(user.token, PreferenceHelper.getString("token2", ""));
        assertEquals(user.user_id, UserBean.getInstance().getUser_id());
        assertEquals(user.user_nickname, UserBean.getInstance().getUser_nickname());
        // Exactly one GetToken was posted during login.
        assertEquals(1, events.got.size());
    }

    @Test
    public void everyRequestCarriesTheHeadersWithTheTokenAfterLogin() {
        loginAs(home(), "device-10001");
        // Only the last request's headers are kept, so this checks whichever request the server
        // saw last after login.
        com.sun.net.httpserver.Headers headers = server.state().lastHeaders;
        assertEquals(AppUtil.getToken(), headers.getFirst("token"));
        assertEquals(AppUtil.getHeaderSnValue(), headers.getFirst("sn"));
        assertEquals("net.dralatix.reader", headers.getFirst("client-id"));
        assertEquals("official", headers.getFirst("channel"));
        // sign and timestamp change from request to request, so only their presence is checked.
        assertFalse(headers.getFirst("sign").isEmpty());
        assertFalse(headers.getFirst("timestamp").isEmpty());
        // Runs any main-looper work the final answers posted before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFailedLoginKeepsTheSession() {
        ServerState.User user = loginAs(home(), "device-10001");
        // The server is told to fail "channel_login", so the next login gets the "登录失败" toast, and
        // the earlier session's token must survive.
        server.fail("channel_login");
        // Built without an intent, because only its login button is needed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login).performClick();
        waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(user.token, AppUtil.getToken());
    }

    @Test
    public void aUserPathAnsweredNologinLeavesTheAppLoggedOut() {
        MainActivity home = home();
        ServerState.User user = loginAs(home, "device-10001");
        // userVip is visible while this seeded user is logged in; it is checked again after logout
        // to show the state changed.
        assertEquals(View.VISIBLE, home.findViewById(R.id.userVip).getVisibility());
        synchronized (server.state()) {
            // With its token gone on the server, the app's next user fetch with the old token gets
            // a not-logged-in answer.
            user.token = null;
        }
        // Leaving 我的 and coming back makes the page fetch the user again.
        home.findViewById(R.id.tab_shelf).performClick();
        home.findViewById(R.id.tab_me).performClick();
        waitUntil(() -> !AppUtil.isLogin() && "点击登录".equals(text(home, R.id.user_name)));
        assertEquals("点击登录", text(home, R.id.user_name));
        assertEquals(View.GONE, home.findViewById(R.id.userVip).getVisibility());
    }

    @Test
    public void logoutFromTheSettingsEndsTheSessionOnTheServerAndInTheApp() {
        MainActivity home = home();
        ServerState.User user = loginAs(home, "device-10002");
        home.findViewById(R.id.setting_layout).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        FineSettingActivity setting = Robolectric.buildActivity(FineSettingActivity.class, page).setup().get();
        setting.findViewById(R.id.exitLogin).performClick();
        // The exit button shows a confirmation dialog, and only its positive button logs out.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(setting::isFinishing);
        assertFalse(AppUtil.isLogin());
        // The server-side token is cleared, showing that the logout request reached the server and
        // not only the app.
        assertNull(user.token);
        // UserBean is reset to user id 0 as part of the logged-out state.
        assertEquals(0, UserBean.getInstance().getUser_id());
        assertEquals("点击登录", text(home, R.id.user_name));
    }

    @Test
    public void titleScreenShowsItsTitleAndBackClosesIt() {
        MainActivity home = home();
        home.findViewById(R.id.help_layout).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class, page).setup().get();
        assertEquals("帮助与反馈", text(help, R.id.title_text));
        help.findViewById(R.id.left_layout).performClick();
        // The back control finishes the page synchronously, so no waiting is needed.
        assertTrue(help.isFinishing());
    }

    @Test
    public void listAsksForMoreOnlyAtItsEnd() {
        MainActivity home = startHome(null);
        // 40 rows of 100 px give about 4000 px of content, far taller than the screen.
        URecyclerView list = new URecyclerView(home);
        list.setLayoutManager(new LinearLayoutManager(home));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("第" + position + "行");
            }

            @Override
            public int getItemCount() {
                return 40;
            }
        });
        // The counter is a one-element array because the lambda can only capture an effectively
        // final variable.
        int[] asked = new int[1];
        list.setLoadingListener(() -> asked[0]++);
        home.setContentView(list);
        // Lets the list lay out its first rows before scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // 300 px down is nowhere near the end of 4000 px, so no load may be asked for yet.
        list.scrollBy(0, 300);
        assertEquals(0, asked[0]);
        // Scrolling by the whole content height reaches the last row. The count is only required
        // to be above zero, since one scroll may report the end more than once.
        list.scrollBy(0, 100 * 40);
        assertTrue(asked[0] > 0);
    }
}
