/*
 * Robolectric tests of the first screens: the splash with its consent dialogs, the stored server
 * config, the splash image countdown, the reading preference page and the home's bottom bar. Each
 * test launches SplashActivity with a launcher Intent and follows the Intent it starts next,
 * reading dialogs through ShadowDialog and settings through PreferenceHelper. Robolectric gives
 * each test fresh preferences, so a launch is a first run unless the test stores consent itself.
 */
package net.dralatix.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dormetro.booklibrary.enumeration.UpdateSexEnum;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.R;
import net.dralatix.reader.ServerTestBase;
import net.dralatix.reader.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends ServerTestBase {

    /**
     * Action MAIN with category LAUNCHER, the Intent a tap on the app icon sends.
     */
    private static Intent launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    private static SplashActivity launch() {
        // setup runs the whole create, start and resume cycle, so a dialog the splash shows at
        // once is already up.
        return Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
    }

    private static void clickLink(Dialog dialog, String link) {
        TextView xy = dialog.findViewById(R.id.xy);
        Spanned text = (Spanned) xy.getText();
        // The link text is located and the clickable span under its first character is clicked, as
        // a tap on it would.
        int at = text.toString().indexOf(link);
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        spans[0].onClick(xy);
    }

    private static Intent nextStarted(Activity activity) {
        // Consumes the started Intent, so each call returns the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunAsksForConsent_linksOpenAgreements_refusalLeadsToExit() {
        SplashActivity splash = launch();
        Dialog two = ShadowDialog.getLatestDialog();
        // The first dialog cannot be cancelled, so its buttons are the only way past it.
        assertTrue(two.isShowing());
        assertFalse(shadowOf(two).isCancelable());
        assertTrue(ServerTestBase.texts(two.getWindow().getDecorView()).contains("同意"));

        // Online the links open the server's pages, offline the bundled ones.
        clickLink(two, "《用户协议》");
        Intent web = nextStarted(splash);
        assertEquals(SideWebViewActivity.class.getName(), web.getComponent().getClassName());
        // Online, the user agreement link opens the server page with p=3, and the permissions link
        // opens the one with p=2.
        assertTrue(web.getStringExtra(SideWebViewActivity.URL).contains("server_agreement?p=3"));
        clickLink(two, "《全部权限及说明》");
        assertTrue(nextStarted(splash).getStringExtra(SideWebViewActivity.URL).contains("server_agreement?p=2"));
        // With no active network the same link opens the bundled asset page, flagged with
        // IS_LOCAL.
        shadowOf(splash.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        clickLink(two, "《全部权限及说明》");
        web = nextStarted(splash);
        assertEquals("file:///android_asset/permission_specification.html", web.getStringExtra(SideWebViewActivity.URL));
        assertTrue(web.getBooleanExtra(SideWebViewActivity.IS_LOCAL, false));

        two.findViewById(R.id.disagree).performClick();
        // Disagreeing closes the first dialog and shows a second one, also not cancellable.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(two.isShowing());
        Dialog three = ShadowDialog.getLatestDialog();
        assertTrue(three.isShowing());
        assertFalse(shadowOf(three).isCancelable());

        three.findViewById(R.id.agree).performClick();
        // Agreeing in the second dialog brings up one more, whose disagree button now exits.
        Dialog exitMode = ShadowDialog.getLatestDialog();
        assertTrue(exitMode.isShowing());
        TextView disagree = exitMode.findViewById(R.id.disagree);
        assertEquals("不同意并退出", disagree.getText().toString());
        disagree.performClick();
        assertTrue(splash.isFinishing());
        // Exiting finishes the splash and stores no consent.
        assertFalse(PreferenceHelper.getBoolean("agreePrivacyProtocol", false));
    }

    @Test
    public void consentIsStoredAndTheSplashGoesOnToTheReadingPreference_laterRunsSkipTheDialog() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        // Agreeing stores the consent flag at once.
        assertTrue(PreferenceHelper.getBoolean("agreePrivacyProtocol", false));
        // Four seconds of looper time let the splash move on; with no reading preference chosen
        // yet, it goes to SexActivity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(SexActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Dialog before = ShadowDialog.getLatestDialog();
        launch();
        // The stored consent means a second launch shows no new dialog.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverConfigIsStored() {
        // The server config is changed in place before launch, and the splash stores the served
        // values in preferences.
        server.state().config.server_mode.mode = 1;
        server.state().config.server_mode.chapter_bottom = 4;
        server.state().config.server_check.ad_type = 2;
        launch();
        // The waits cover the config request and the main-thread handling of its answer.
        waitUntil(() -> PreferenceHelper.getInt("ad_type", 0) == 2);
        waitUntil(() -> PreferenceHelper.getInt("mode", 0) == 1);
        assertEquals(4, PreferenceHelper.getInt("chapter_bottom", 0));
        // The splash image path is stored with the server's base URL in front.
        assertEquals(server.baseUrl() + server.state().config.server_check.splashscreen, PreferenceHelper.getString("splash_img", ""));
        // mode and ad_type go back to 0 for the tests that follow, since the server state is
        // shared.
        server.state().config.server_mode.mode = 0;
        server.state().config.server_check.ad_type = 0;
    }

    @Test
    public void adTypeAsksTheAdSdkWhoseErrorSendsTheSplashOn() {
        PreferenceHelper.putBoolean("agreePrivacyProtocol", true);
        // ad_type 1 sends the splash to the ad SDK, and sextime false marks the reading preference
        // as chosen, so the SDK's error leads straight to MainActivity.
        PreferenceHelper.putInt("ad_type", 1);
        PreferenceHelper.putBoolean("sextime", false);
        SplashActivity splash = launch();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void cachedSplashImageCountsDownAndATapOpensItsPageFromTheHome() {
        PreferenceHelper.putBoolean("agreePrivacyProtocol", true);
        // With a cached image URL, the splash shows the image and counts down on its skip button.
        PreferenceHelper.putString("splash_img", server.baseUrl() + "img/splash.png");
        PreferenceHelper.putString("splash_img_url", server.baseUrl() + "page/splash");
        SplashActivity splash = launch();
        TextView skip = splash.findViewById(R.id.skip_ad);
        assertTrue(splash.findViewById(R.id.splash).isShown());
        assertEquals("跳过3", skip.getText().toString());
        // One second of looper time lowers the count by one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过2", skip.getText().toString());

        // A tap on the image starts MainActivity with advertisement 1, and the home built from
        // that Intent opens the stored splash_img_url page.
        splash.findViewById(R.id.splash).performClick();
        Intent main = nextStarted(splash);
        assertEquals(1, main.getIntExtra("advertisement", 0));
        MainActivity home = startHome(main);
        Intent web = nextStarted(home);
        assertEquals(server.baseUrl() + "page/splash", web.getStringExtra(SideWebViewActivity.URL));
    }

    @Test
    public void skipLeavesAtOnce() {
        PreferenceHelper.putBoolean("agreePrivacyProtocol", true);
        PreferenceHelper.putString("splash_img", server.baseUrl() + "img/splash.png");
        SplashActivity splash = launch();
        // Skip moves on without waiting for the count; with no preference chosen, the next screen
        // is SexActivity.
        splash.findViewById(R.id.skip_ad).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(SexActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /**
     * Collects UpdateSexEnum events posted on the default EventBus, delivered on the main thread.
     */
    public static class SexEvents {
        final List<UpdateSexEnum> got = new ArrayList<>();

        public void onEventMainThread(UpdateSexEnum e) {
            got.add(e);
        }
    }

    @Test
    public void firstRunChoosesReadingPreferenceThenHome() {
        SexEvents events = new SexEvents();
        // Registered only around the click, so just the event from that choice is counted.
        EventBus.getDefault().register(events);
        SexActivity sex = Robolectric.buildActivity(SexActivity.class).setup().get();
        sex.findViewById(R.id.girl).performClick();
        EventBus.getDefault().unregister(events);
        // Choosing girl stores 2 as the sex, clears sextime and posts one event before opening the
        // home.
        assertEquals(2, com.dormetro.booklibrary.util.AppUtil.getSex(sex));
        assertFalse(PreferenceHelper.getBoolean("sextime", true));
        assertEquals(1, events.got.size());
        assertEquals(MainActivity.class.getName(), nextStarted(sex).getComponent().getClassName());

        // A later run goes straight home.
        PreferenceHelper.putBoolean("agreePrivacyProtocol", true);
        SplashActivity splash = launch();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void homeHasFourPagesSwitchedFromTheBottomBar() {
        MainActivity home = startHome(null);
        // startHome(null) builds the home without an Intent; ServerTestBase closes it after the
        // test.
        assertEquals(4, home.getmHomeViewPager().getAdapter().getCount());
        assertEquals(0, home.getmHomeViewPager().getCurrentItem());
        home.findViewById(R.id.tab_me).performClick();
        // The tab_me button selects page 3, the last of the four.
        assertEquals(3, home.getmHomeViewPager().getCurrentItem());
        assertEquals(java.util.Arrays.asList("书架", "书城", "广场", "我的"),
                ServerTestBase.texts(home.findViewById(R.id.home_tab)));
    }

    @Test
    public void launcherIntentIntoARunningTaskFinishesTheNewSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher());
        // Marked as not the task root before create, as when the launcher Intent reaches a task
        // that is already running.
        shadowOf(controller.get()).setIsTaskRoot(false);
        Dialog before = ShadowDialog.getLatestDialog();
        controller.create();
        // Only create is run; the splash finishes there, shows no dialog and starts nothing.
        assertTrue(controller.get().isFinishing());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(nextStarted(controller.get()));
    }
}
