package com.dormetro.booklibrary;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormetro.booklibrary.enumeration.GetToken;
import com.dormetro.booklibrary.listener.ListenerManager;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.activity.FineSettingActivity;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;
import com.dormetro.booklibrary.util.AppUtil;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.R;
import net.dralatix.reader.ServerTestBase;
import net.dralatix.reader.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

    public static class TokenEvents {
        final List<GetToken> got = new ArrayList<>();

        public void onEventMainThread(GetToken e) {
            got.add(e);
        }
    }

    /** Logs in as a new user would: the login page opened by a gated action, then "登录". */
    public static void login(android.app.Activity from) {
        assertFalse(AppUtil.isLogin(from));
        Intent page = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), page.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, page).setup().get();
        login.findViewById(R.id.login).performClick();
        waitUntil(login::isFinishing);
    }

    @Test
    public void gatedActionOpensTheLoginPageWhichLogsInOnTheServer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> states = new ArrayList<>();
        ListenerManager.getInstance().setLoginSuccess(states::add);
        TokenEvents events = new TokenEvents();
        EventBus.getDefault().register(events);
        login(home);
        EventBus.getDefault().unregister(events);

        ServerState.User user = server.state().userBySn(AppUtil.getHeaderSnValue());
        assertTrue(AppUtil.isLogin());
        assertEquals(user.token, AppUtil.getToken());
        assertEquals(user.user_id, UserBean.getInstance().getUser_id());
        assertEquals(user.user_nickname, UserBean.getInstance().getUser_nickname());
        assertEquals(1, states.size());
        assertEquals(1, (int) states.get(0));
        assertEquals(1, events.got.size());
        // A new user has no bound phone, so the person centre will ask to bind one.
        assertTrue(com.dormetro.booklibrary.util.PreferenceHelper.getBoolean("first_bind", false));
    }

    @Test
    public void everyRequestCarriesTheHeadersWithTheTokenAfterLogin() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        login(home);
        com.sun.net.httpserver.Headers headers = server.state().lastHeaders;
        assertEquals(AppUtil.getToken(), headers.getFirst("token"));
        assertEquals(AppUtil.getHeaderSnValue(), headers.getFirst("sn"));
        assertEquals("net.dralatix.reader", headers.getFirst("client-id"));
        assertEquals("official", headers.getFirst("channel"));
        assertFalse(headers.getFirst("sign").isEmpty());
        assertFalse(headers.getFirst("timestamp").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutFromTheSettingsEndsTheSessionOnTheServerAndInTheApp() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        login(home);
        ServerState.User user = server.state().userBySn(AppUtil.getHeaderSnValue());
        FineSettingActivity setting = Robolectric.buildActivity(FineSettingActivity.class).setup().get();
        setting.findViewById(R.id.exitLogin).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(setting::isFinishing);
        assertFalse(AppUtil.isLogin());
        assertNull(user.token);
        assertEquals(0, UserBean.getInstance().getUser_id());
    }

    @Test
    public void titleScreenShowsItsTitleAndBackClosesIt() {
        FineSettingActivity setting = Robolectric.buildActivity(FineSettingActivity.class).setup().get();
        assertEquals("设置", ((TextView) setting.findViewById(R.id.title_text)).getText().toString());
        setting.findViewById(R.id.left_layout).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void listAsksForMoreOnlyAtItsEnd() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        int[] asked = new int[1];
        list.setLoadingListener(() -> asked[0]++);
        home.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 300);
        assertEquals(0, asked[0]);
        list.scrollBy(0, 100 * 40);
        assertTrue(asked[0] > 0);
    }
}
