/*
 * Drives the profile, edit, bind-phone, settings and about screens under Robolectric against the
 * test server from ServerTestBase, checking both what each screen shows and what ServerState
 * records. Each test starts on the home screen and usually logs a user in. It then clicks a row
 * and turns the Intent that click started into a real activity with open. Saves run
 * asynchronously, so results are awaited with waitUntil rather than read straight after a click.
 * Tests that change shared server values hold the state's lock and put the value back in a finally
 * block, so later tests see the defaults.
 */
package com.dormetro.booklibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.activity.AboutUsActivity;
import com.dormetro.booklibrary.ui.activity.BindPhoneActivity;
import com.dormetro.booklibrary.ui.activity.EditUserDataActivity;
import com.dormetro.booklibrary.ui.activity.FineSettingActivity;
import com.dormetro.booklibrary.ui.activity.SetUserDataActivity;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.Constants;
import com.dormetro.booklibrary.util.PreferenceHelper;
import com.dormetro.booklibrary.util.TimeUtil;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.R;
import net.dralatix.reader.ServerTestBase;
import net.dralatix.reader.activity.SexActivity;
import net.dralatix.reader.activity.SideWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import bookserver.ServerState;

import static com.dormetro.booklibrary.CoreTest.home;
import static com.dormetro.booklibrary.CoreTest.login;
import static com.dormetro.booklibrary.CoreTest.loginAs;
import static com.dormetro.booklibrary.CoreTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 个人资料, the edit and bind-phone screens, 设置 and 关于, each opened from the person centre. */
public class ProfileTest extends ServerTestBase {

    @Before
    public void drawFramesAsTheClockMoves() {
        // With the choreographer paused, frame callbacks wait for the looper clock to advance
        // instead of running at once, so layout and drawing happen as the test idles the clock.
        ShadowChoreographer.setPaused(true);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Checking the target class first makes a wrong row click fail here, naming both classes,
        // instead of failing later as a confusing error inside the wrong screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() carries the activity through create, start and resume and makes it visible, so
        // its views are laid out and clickable on return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A new account whose phone is bound (else the person centre asks for it), logged in. */
    private static ServerState.User bound(MainActivity home, String device) {
        // The server thread reads this state too, so the new account is changed under its lock.
        synchronized (server.state()) {
            ServerState.User u = server.state().newUser(device);
            // The mobile is "139" plus the id padded to eight digits, so id 42 gives 13900000042:
            // eleven digits, unique per account.
            u.user_mobile = "139" + String.format("%08d", u.user_id);
        }
        return loginAs(home, device);
    }

    private static FineSettingActivity settings(MainActivity home) {
        home.findViewById(R.id.setting_layout).performClick();
        // The settings row starts its screen as a plain activity, so the next started intent on
        // home is the one to open.
        return open(FineSettingActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns the intent the click started, or null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void profileShowsTheServersDataSavesSexBirthdayAndAvatarAndRefreshesThePersonCentre() throws Exception {
        MainActivity home = home();
        ServerState.User user = bound(home, "device-profile-1");
        home.findViewById(R.id.user_name).performClick();
        // The person centre starts the profile for a result; started is kept so that result can be
        // fed back to home at the end.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        SetUserDataActivity profile = open(SetUserDataActivity.class, started.intent);
        assertEquals("个人资料", text(profile, R.id.title_text));
        assertEquals(user.user_nickname, text(profile, R.id.user_username));
        assertEquals(String.valueOf(user.user_id), text(profile, R.id.show_userId));
        // A new account has no sex or birthday set, so both rows show the unset text.
        assertEquals("未知", text(profile, R.id.show_userSex));
        assertEquals("未知", text(profile, R.id.show_userBirth));
        assertEquals("手机:" + user.user_mobile, text(profile, R.id.show_userPhone));
        assertEquals("绑定QQ", text(profile, R.id.show_userQQ));

        profile.findViewById(R.id.edit_user_sex).performClick();
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.radio_man).performClick();
        sex.findViewById(R.id.edit_dialog_determine).performClick();
        waitUntil(() -> "男".equals(text(profile, R.id.show_userSex)));
        // Choosing the man radio stores gender 1 both on the server and in the UserBean singleton
        // the screens read.
        assertEquals(1, user.user_gender);
        assertEquals(1, UserBean.getInstance().getUser_gender());

        profile.findViewById(R.id.edit_user_birth).performClick();
        Dialog birth = ShadowDialog.getLatestDialog();
        ((DatePicker) birth.findViewById(R.id.datepicket_layout)).updateDate(2000, 0, 5);
        birth.findViewById(R.id.edit_dialog_determine).performClick();
        waitUntil(() -> "2000-01-05".equals(text(profile, R.id.show_userBirth)));
        // The server keeps the birthday as whatever TimeUtil.getStringToDate returns for the
        // unpadded form, so the two are compared as strings.
        assertEquals(TimeUtil.getStringToDate("2000-1-5"), String.valueOf(user.user_birthday));

        // the picked picture is uploaded, kept and served by the server, and cached for the screen
        profile.findViewById(R.id.edit_user_head).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real PNG is written into the cache dir so the picker result points to a file the
        // screen can read and upload.
        File picked = new File(profile.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric does not answer the picker, so the result is delivered by hand to the
        // profile's onActivityResult.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil(() -> !user.user_avatar.isEmpty());
        // The server stores a relative path, while the app keeps it with the server's base URL in
        // front.
        String avatar = server.baseUrl() + user.user_avatar;
        waitUntil(() -> avatar.equals(UserBean.getInstance().getUser_avatar()));
        // The newest upload is the one this pick made.
        ServerState.Upload upload = server.state().uploads.get(server.state().uploads.size() - 1);
        assertEquals(user.user_id, upload.user_id);
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = new URL(avatar).openStream()) {
            for (int b; (b = in.read()) != -1; ) served.write(b);
        }
        assertTrue(upload.bytes.length > 0);
        // The bytes served back over HTTP must equal the uploaded bytes exactly, and the check
        // above makes sure the upload was not empty.
        assertArrayEquals(upload.bytes, served.toByteArray());

        assertEquals(EditUserDataActivity.class.getName(), click(profile, R.id.edit_user_name).getComponent().getClassName());
        // The QQ row reuses the edit screen and tells it apart only through the title extra.
        assertEquals("修改QQ", click(profile, R.id.edit_user_qq).getStringExtra("title"));
        assertEquals(BindPhoneActivity.class.getName(), click(profile, R.id.edit_user_phone).getComponent().getClassName());

        profile.findViewById(R.id.left_layout).performClick();
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        // On that result home reloads the user; a complete profile reaches 100 percent and the
        // prompt to complete it is hidden.
        waitUntil(() -> UserBean.getInstance().getInfo_percent() == 100);
        assertEquals(View.GONE, home.findViewById(R.id.perfectInformation).getVisibility());
    }

    @Test
    public void editScreenCountsSavesOnTheServerAndRefusesABadMobileBeforeAnyRequest() {
        MainActivity home = home();
        ServerState.User user = bound(home, "device-profile-2");
        String mobile = user.user_mobile;
        home.findViewById(R.id.user_name).performClick();
        SetUserDataActivity profile = open(SetUserDataActivity.class, shadowOf(home).getNextStartedActivity());

        EditUserDataActivity name = open(EditUserDataActivity.class, click(profile, R.id.edit_user_name));
        assertEquals("修改昵称", text(name, R.id.title_text));
        ((EditText) name.findViewById(R.id.name_edit)).setText("夜读的鱼");
        // The counter shows characters typed against the cap: four characters of at most eight.
        assertEquals("4/8字", text(name, R.id.text_num));
        name.findViewById(R.id.btn_set).performClick();
        waitUntil(name::isFinishing);
        assertEquals("夜读的鱼", user.user_nickname);
        assertEquals("夜读的鱼", UserBean.getInstance().getUser_nickname());
        // the nickname changes once: the server refuses a second change and the screen stays
        EditUserDataActivity again = open(EditUserDataActivity.class, click(profile, R.id.edit_user_name));
        ((EditText) again.findViewById(R.id.name_edit)).setText("晨读的鱼");
        again.findViewById(R.id.btn_set).performClick();
        // The refusal arrives as a toast from the server's answer, so the test waits for it
        // instead of reading it straight away.
        waitUntil(() -> "昵称已经修改过".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertEquals("夜读的鱼", user.user_nickname);

        EditUserDataActivity qq = open(EditUserDataActivity.class, click(profile, R.id.edit_user_qq));
        assertEquals("修改QQ", text(qq, R.id.title_text));
        ((EditText) qq.findViewById(R.id.name_edit)).setText("123456789");
        // A QQ number may take ten characters; nine are typed.
        assertEquals("9/10字", text(qq, R.id.text_num));
        qq.findViewById(R.id.btn_set).performClick();
        waitUntil(qq::isFinishing);
        // The QQ is stored on the server and in UserBean as a number, not as text.
        assertEquals(123456789L, user.user_qq);
        assertEquals(123456789L, UserBean.getInstance().getUser_qq());

        BindPhoneActivity phone = open(BindPhoneActivity.class, click(profile, R.id.edit_user_phone));
        Object lastRequest = server.state().lastHeaders;
        ((EditText) phone.findViewById(R.id.name_edit)).setText("12345");
        // A mobile may take eleven characters; five are typed.
        assertEquals("5/11字", text(phone, R.id.text_num));
        phone.findViewById(R.id.btn_set).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());
        // The same headers object means the too-short number was refused locally and no request
        // reached the server.
        assertTrue(lastRequest == server.state().lastHeaders);
        assertEquals(mobile, user.user_mobile);
    }

    /** The save fails on the server: the loading dialog closes and the failure is shown. */
    private static void failsAndSaysSo(Runnable save) {
        // Counting toasts first means a toast left over from an earlier step cannot satisfy the
        // wait.
        int toasts = ShadowToast.shownToastCount();
        save.run();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // After the failure, the newest dialog is the loading one and it must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedSaveClosesTheLoadingDialogAndSaysWhy() throws Exception {
        MainActivity home = home();
        bound(home, "device-profile-4");
        home.findViewById(R.id.user_name).performClick();
        SetUserDataActivity profile = open(SetUserDataActivity.class, shadowOf(home).getNextStartedActivity());
        // server.fail makes every endpoint these saves use fail, so each save below takes the
        // failure path.
        for (String path : new String[]{"user_info", "user_avatar", "user_name", "user_qq", "user_mobile"}) server.fail(path);
        for (int row : new int[]{R.id.edit_user_sex, R.id.edit_user_birth}) {
            profile.findViewById(row).performClick();
            // Each row opens its own dialog; confirming it without changing anything still sends a
            // save.
            failsAndSaysSo(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_determine).performClick());
        }
        // The failed save leaves the sex row unchanged.
        assertEquals("未知", text(profile, R.id.show_userSex));
        profile.findViewById(R.id.edit_user_head).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        File picked = new File(profile.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A tiny bitmap is enough, since the upload is made to fail anyway.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        failsAndSaysSo(() -> shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))));
        // BindPhoneActivity fits in this array because it extends EditUserDataActivity, so all
        // three screens share the same field and button ids.
        EditUserDataActivity[] edits = {open(EditUserDataActivity.class, click(profile, R.id.edit_user_name)),
                open(EditUserDataActivity.class, click(profile, R.id.edit_user_qq)), open(BindPhoneActivity.class, click(profile, R.id.edit_user_phone))};
        for (EditUserDataActivity edit : edits) {
            ((EditText) edit.findViewById(R.id.name_edit)).setText("13912345678");
            failsAndSaysSo(() -> edit.findViewById(R.id.btn_set).performClick());
            // A failed save leaves the edit screen open.
            assertFalse(edit.isFinishing());
        }
    }

    @Test
    public void aNewUserBindsAPhoneOnTheServerAndIsLoggedInAgain() {
        MainActivity home = home();
        // A fresh sn makes login create an account with no bound phone.
        PreferenceHelper.putString("sn", "device-bind-1");
        login(home);
        // Login finishes asynchronously; home then starts the bind page.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        BindPhoneActivity bind = open(BindPhoneActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("绑定手机号", text(bind, R.id.title_text));
        ServerState.User user = server.state().userBySn("device-bind-1");
        EditText number = bind.findViewById(R.id.name_edit);

        number.setText("13800000001");
        bind.findViewById(R.id.btn_set).performClick();
        // This number is already bound on the server, which refuses it; the page stays open for
        // another try.
        waitUntil(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        // Built the same way as in bound, so the number is this account's own and free.
        String mobile = "139" + String.format("%08d", user.user_id);
        number.setText(mobile);
        bind.findViewById(R.id.btn_set).performClick();
        waitUntil(bind::isFinishing);
        assertEquals(mobile, user.user_mobile);
        // the person centre has logged the unbound user out; the bind restores the login and it reloads
        waitUntil(() -> UserBean.getInstance().getUser_mobile_is_bind() == 1);
        // Binding restores the login that the person centre dropped, and home reloads to show the
        // nickname.
        assertTrue(AppUtil.isLogin());
        assertEquals(user.user_nickname, text(home, R.id.user_name));
    }

    @Test
    public void settingsRowsOpenTheSystemSettingsTheMarketAboutAndTheAgreementPages() {
        MainActivity home = home();
        bound(home, "device-setting-1");
        FineSettingActivity setting = settings(home);
        assertEquals("设置", text(setting, R.id.title_text));
        // The notification row shows the enabled text and opens the app's details page in system
        // settings, passing the package as a package: URI.
        assertEquals("已开启", text(setting, R.id.message_remind_setting));
        Intent system = click(setting, R.id.message_remind_setting_layout);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", system.getAction());
        assertEquals("package:" + setting.getPackageName(), system.getDataString());
        // The praise row opens the app's market page by package name.
        assertEquals("market://details?id=" + setting.getPackageName(), click(setting, R.id.praise_for_support_layout).getDataString());
        assertEquals(AboutUsActivity.class.getName(), click(setting, R.id.about_hx_layout).getComponent().getClassName());
        // The cancellation row passes the server's unregister page to the web view in the URL
        // extra.
        assertEquals("https://s.bookreader.example/user_unregister?format=html",
                click(setting, R.id.cancellationLayout).getStringExtra(SideWebViewActivity.URL));

        assertEquals("https://s.bookreader.example/server_agreement?p=3&format=html",
                click(setting, R.id.serviceLayout).getStringExtra(SideWebViewActivity.URL));
        // With no active network, the service row falls back to a bundled asset and marks it local
        // with IS_LOCAL.
        shadowOf(setting.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent local = click(setting, R.id.serviceLayout);
        assertEquals("file:///android_asset/service_agreement.html", local.getStringExtra(SideWebViewActivity.URL));
        assertTrue(local.getBooleanExtra(SideWebViewActivity.IS_LOCAL, false));
        // The privacy and permission rows, still offline, pass the local Constants values.
        assertEquals(Constants.PRIVACY_POLICY_LOCAL, click(setting, R.id.privacyLayout).getStringExtra(SideWebViewActivity.URL));
        assertEquals(Constants.PERMISSTION_SPECIFIATION_LOCAL, click(setting, R.id.permissionLayout).getStringExtra(SideWebViewActivity.URL));
    }

    @Test
    public void readingPreferenceOpensTheHostsScreenAndShowsTheChoice() {
        FineSettingActivity setting = settings(home());
        // No user is logged in here; the default preference shows the female choice.
        assertEquals("女", text(setting, R.id.reading_preference));
        setting.findViewById(R.id.reading_preference_layout).performClick();
        // The choice screen is started from the application context, so its intent is read from
        // the application's shadow.
        Intent choose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SexActivity sex = open(SexActivity.class, choose);
        sex.findViewById(R.id.boy).performClick();
        assertTrue(sex.isFinishing());
        // Picking boy finishes the choice screen and the still-open settings screen shows the new
        // choice.
        assertEquals("男", text(setting, R.id.reading_preference));
    }

    @Test
    public void cacheIsMeasuredAndClearedAndEverySwitchKeepsItsState() throws Exception {
        MainActivity home = home();
        try (FileOutputStream out = new FileOutputStream(new File(home.getCacheDir(), "page.txt"))) {
            // 3 × 1024 = 3072 bytes, which the screen shows as 3.00K.
            out.write(new byte[3 * 1024]);
        }
        FineSettingActivity setting = settings(home);
        assertEquals("3.00K", text(setting, R.id.scavenging_caching));
        setting.findViewById(R.id.scavenging_caching_layout).performClick();
        assertEquals("0K", text(setting, R.id.scavenging_caching));
        // Clearing shows 0K and empties the cache dir.
        assertEquals(0, home.getCacheDir().listFiles().length);

        int[] switches = {R.id.synchronous_bookshelf, R.id.synchronous_reading_progress, R.id.automatic_subscriptions,
                R.id.vip_auto, R.id.wifi_auto_download, R.id.simulation_page};
        for (int id : switches) {
            // Every switch starts off; one click turns each on.
            assertFalse(setting.findViewById(id).isSelected());
            setting.findViewById(id).performClick();
        }
        FineSettingActivity reopened = settings(home);
        for (int id : switches) {
            // A new settings screen reads the switches back as on, so each click was stored and
            // not just drawn.
            assertTrue(reopened.findViewById(id).isSelected());
        }
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheDotsAndLoggedOutHidesTheLogoutRows() {
        MainActivity home = home();
        FineSettingActivity setting = settings(home);
        // Nobody is logged in, so the logout and cancellation rows are hidden, and with no newer
        // version there is no dot.
        assertEquals(View.GONE, setting.findViewById(R.id.exitLogin).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.cancellationLayout).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.new_dot).getVisibility());
        synchronized (server.state()) {
            server.state().app_version.version_code = 2;
        }
        try {
            setting.findViewById(R.id.new_version_layout).performClick();
            waitUntil(() -> setting.findViewById(R.id.new_dot).getVisibility() == View.VISIBLE);
        } finally {
            synchronized (server.state()) {
                server.state().app_version.version_code = 1;
            }
        }
        // The home screen shows the dot too, not only settings.
        assertEquals(View.VISIBLE, home.findViewById(R.id.new_dot).getVisibility());
        android.app.AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        // The update dialog shows the server's release message.
        assertEquals("修复已知问题", shadowOf(update).getMessage().toString());
    }

    @Test
    public void aboutShowsTheVersionOpensTheAgreementsAndChecksTheServer() {
        FineSettingActivity setting = settings(home());
        AboutUsActivity about = open(AboutUsActivity.class, click(setting, R.id.about_hx_layout));
        assertEquals("关于我们", text(about, R.id.title_text));
        // The about screen shows the app's version after a Version prefix.
        assertEquals("Version1.0", text(about, R.id.version));
        // Each agreement row passes the server agreement page with its own p: 3 for service, 1 for
        // privacy, 2 for permission.
        assertEquals("https://s.booklib.example/server_agreement?p=3&format=html",
                click(about, R.id.serviceLayout).getStringExtra(SideWebViewActivity.URL));
        assertEquals("https://s.booklib.example/server_agreement?p=1&format=html",
                click(about, R.id.privacyLayout).getStringExtra(SideWebViewActivity.URL));
        assertEquals("https://s.booklib.example/server_agreement?p=2&format=html",
                click(about, R.id.permissionLayout).getStringExtra(SideWebViewActivity.URL));
        about.findViewById(R.id.new_version_layout).performClick();
        // The server's version equals the app's, so the check reports up to date and
        // haveNewVersion stays false.
        waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppUtil.haveNewVersion(about));
    }
}
