/*
 * Robolectric tests of the wallet screens: account balances, recharge, VIP purchase and the
 * monthly package list, run against the book server that ServerTestBase starts. Each test creates
 * its own user in the shared server state and logs in on a fresh home. It then opens each next
 * screen from the Intent the previous one started, checking both the views and the orders the
 * server records. Activities built through open are kept in screens and torn down after the test,
 * and pay results posted on EventBus land in one PayEvents per test. Waiting always goes through
 * waitUntil or settle, which advance the main looper while the request threads run.
 */
package com.dormetro.booklibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dormetro.booklibrary.enumeration.PayResultEnum;
import com.dormetro.booklibrary.ui.activity.AccountActivity;
import com.dormetro.booklibrary.ui.activity.MonthlyPackageActivity;
import com.dormetro.booklibrary.ui.activity.OpenVipActivity;
import com.dormetro.booklibrary.ui.activity.RechargeActivity;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.zhouwei.mzbanner.MZBannerView;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.R;
import net.dralatix.reader.ServerTestBase;
import net.dralatix.reader.activity.SideWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import bookserver.ServerState;
import de.greenrobot.event.EventBus;

import static com.dormetro.booklibrary.CoreTest.home;
import static com.dormetro.booklibrary.CoreTest.loginAs;
import static com.dormetro.booklibrary.CoreTest.text;
import static com.dormetro.booklibrary.PersonCentreTest.runSplashWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends ServerTestBase {

    /**
     * Collects every PayResultEnum posted on the default EventBus, in arrival order. EventBus
     * delivers onEventMainThread on the main thread, so entries appear only once the main looper
     * runs, which is why the tests read them after waitUntil.
     */
    public static class PayEvents {
        final List<PayResultEnum> got = new ArrayList<>();

        public void onEventMainThread(PayResultEnum e) {
            got.add(e);
        }
    }

    /**
     * Controllers for every activity built by open; closeScreens pauses, stops and destroys each
     * one so no screen outlives its test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final PayEvents events = new PayEvents();

    @Before
    public void drawFramesAsTheClockMoves() {
        // With the choreographer paused, frame callbacks wait for the looper clock to advance
        // instead of running at once, so layout and drawing follow the time waitUntil moves
        // forward.
        ShadowChoreographer.setPaused(true);
        // Registered before any screen opens so no pay result posted during the test is missed.
        EventBus.getDefault().register(events);
    }

    @After
    public void closeScreens() {
        // Unregistered first so screens torn down below cannot add to this test's list; JUnit runs
        // this before ServerTestBase.closeHomes, so these screens go before the homes.
        EventBus.getDefault().unregister(events);
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
    }

    /** A new account with a bound phone (so no bind page opens), logged in on a new home. */
    private MainActivity loggedIn(int realPoint, long vipDays) {
        // nanoTime makes the login name unique, so every call gets a new user even within one run
        // of the class.
        String sn = "wallet-" + System.nanoTime();
        synchronized (server.state()) {
            ServerState.User u = server.state().newUser(sn);
            // A non-empty mobile number marks the phone as bound, which keeps the bind page from
            // opening after login.
            u.user_mobile = "13900000000";
            u.user_real_point = realPoint;
            // The second balance is always 120 here, which the account page shows beside the real
            // points.
            u.user_false_point = 120;
            u.monthly_type = vipDays > 0 ? 1 : 0;
            // end_time is in seconds. For vipDays 10 it lies 10 × 86400 + 3600 = 867600 seconds
            // ahead, the extra hour leaving a margin while the test runs. With vipDays 0,
            // monthly_type is 0 and the end is only an hour away.
            u.end_time = System.currentTimeMillis() / 1000 + vipDays * 86400 + 3600;
        }
        MainActivity home = home();
        loginAs(home, sn);
        return home;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails fast if the started Intent targets another screen, so a test never builds an
        // activity the app did not actually start.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup drives create, start, resume and visible, so the returned activity is already on
        // screen.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static String urlOfNextPage(Activity from) {
        // getNextStartedActivity consumes the Intent, so each call reads the next page only once;
        // if nothing was started, page is null and the next line throws.
        Intent page = shadowOf(from).getNextStartedActivity();
        assertEquals(SideWebViewActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra(SideWebViewActivity.URL);
    }

    private static ServerState.Order lastOrder() {
        synchronized (server.state()) {
            // The newest order is the last in the list; with no orders at all, get(-1) throws.
            return server.state().orders.get(server.state().orders.size() - 1);
        }
    }

    @Test
    public void walletShowsTheBalancesOpensRechargeAndReloadsOnItsOkResult() {
        MainActivity home = loggedIn(500, 0);
        // The user is found through the token the app stored, so the test edits and reads the very
        // record the app is logged in as.
        ServerState.User user = server.state().userByToken(com.dormetro.booklibrary.util.AppUtil.getToken());
        home.findViewById(R.id.account_layout).performClick();
        AccountActivity account = open(AccountActivity.class, shadowOf(home).getNextStartedActivity());
        // Both balances are the numbers set in loggedIn: 500 real points and 120 of the other
        // kind.
        assertEquals("500", text(account, R.id.hua_bei_num));
        assertEquals("120", text(account, R.id.hua_ban_num));

        account.findViewById(R.id.recharge_btn).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        // The recharge page is started for a result with request code 9, and the result below is
        // delivered for that request.
        assertEquals(9, recharge.requestCode);

        synchronized (server.state()) {
            // The balance changes on the server before the result arrives, so 1100 can only appear
            // through a reload the OK result triggered.
            user.user_real_point = 1100;
        }
        shadowOf(account).receiveResult(recharge.intent, Activity.RESULT_OK, null);
        waitUntil(() -> "1100".equals(text(account, R.id.hua_bei_num)));

        account.findViewById(R.id.recharge_layout).performClick();
        // Each history row opens its own log page; since urlOfNextPage consumes the Intent, the
        // next click's page is read fresh.
        assertTrue(urlOfNextPage(account).endsWith("/user_rechargelog"));
        account.findViewById(R.id.consumption_layout).performClick();
        assertTrue(urlOfNextPage(account).endsWith("/user_consumelog"));
        account.findViewById(R.id.reward_layout).performClick();
        assertTrue(urlOfNextPage(account).endsWith("/user_givelog"));

        account.findViewById(R.id.back_image).performClick();
        // Back finishes the account page with RESULT_OK for whoever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertTrue(account.isFinishing());

        // while the config carries an activity, 充值 opens the activity's payment page instead
        ServerState.Activities activity = new ServerState.Activities();
        // The activity carries an image and a payment URL; runSplashWith then runs the splash with
        // it in the config.
        activity.image = "img/splash.png";
        activity.payment_url = "https://s.booklib.example/pay_activity";
        runSplashWith(activity);
        // A new home is built so the account page it opens reads the config that now carries the
        // activity.
        MainActivity promotion = home();
        promotion.findViewById(R.id.account_layout).performClick();
        AccountActivity promoted = open(AccountActivity.class, shadowOf(promotion).getNextStartedActivity());
        promoted.findViewById(R.id.recharge_btn).performClick();
        // The recharge button now starts the web page at the activity's payment_url instead of the
        // recharge screen.
        assertEquals("https://s.booklib.example/pay_activity", urlOfNextPage(promoted));
    }

    @Test
    public void rechargeOrdersThePickedAmountAndTheUnpaidAnswerLeavesTheBalance() {
        MainActivity home = loggedIn(500, 0);
        ServerState.User user = server.state().userByToken(com.dormetro.booklibrary.util.AppUtil.getToken());
        // toRechargeActivity starts the recharge screen from the home; open asserts that this is
        // the Intent it started.
        ActivityUtil.toRechargeActivity(home);
        RechargeActivity recharge = open(RechargeActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("余额：500花贝", text(recharge, R.id.recharge_balance));
        RadioGroup amounts = recharge.findViewById(R.id.amount_group);
        // The amount choices arrive from the server, so the group fills with three buttons only
        // after the answer is handled.
        waitUntil(() -> amounts.getChildCount() == 3);
        assertEquals("3000花贝 / 30元", ((TextView) amounts.getChildAt(1)).getText().toString());

        // The order count is taken before paying so the test can prove exactly one order is added.
        int orders = server.state().orders.size();
        recharge.findViewById(R.id.pay_btn).performClick();
        // Paying with no amount picked only shows a toast; the later check of orders + 1 shows it
        // placed no order.
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());

        amounts.getChildAt(1).performClick();
        recharge.findViewById(R.id.pay_btn).performClick();
        // With no answer set on PayTask the payment comes back unpaid and the failure toast shows;
        // waiting on the toast also waits out the order request.
        waitUntil(() -> "支付失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders + 1, server.state().orders.size());
        ServerState.Order order = lastOrder();
        assertEquals(user.user_id, order.user_id);
        assertEquals("alipay", order.method);
        // The order carries the picked 30 as a two-decimal string and the "alipay" method.
        assertEquals("30.00", order.money);
        // The unpaid answer leaves the real points at 500 and keeps the page open for another try.
        assertEquals(500, user.user_real_point);
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void openVipShowsTheUserAndAlipayIsUnpaidUnlessTheTestItselfSaysPaid() {
        // Ten VIP days, so the page shows the member title and a remaining-days line.
        MainActivity home = loggedIn(0, 10);
        ServerState.User user = server.state().userByToken(com.dormetro.booklibrary.util.AppUtil.getToken());
        long end = user.end_time;
        ActivityUtil.toCommonActivity(home, OpenVipActivity.class);
        OpenVipActivity vip = open(OpenVipActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("我的会员", text(vip, R.id.title_text));
        assertEquals(user.user_nickname, text(vip, R.id.user_name));
        assertEquals("会员剩余10天", text(vip, R.id.is_vip));

        // Picking the "alipay" method first makes the plan click below order through it.
        vip.findViewById(R.id.ali_pay).performClick();
        vip.findViewById(R.id.one_month_layout).performClick();
        waitUntil(() -> "支付失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The failure is also posted on EventBus as FAILED.
        assertEquals(PayResultEnum.FAILED, events.got.get(events.got.size() - 1));
        assertEquals("net.novel.reader.vip.month_1", lastOrder().product_id);
        assertEquals("alipay", lastOrder().method);
        // The one-month plan orders product month_1, and end_time stays unchanged since nothing
        // was paid.
        assertEquals(end, user.end_time);
        assertFalse(vip.isFinishing());

        // This answer makes PayTask report the payment as done; the finally resets it to null so
        // later payments, here or in other tests, are unpaid again.
        PayTask.setAnswerForTest("9000");
        try {
            vip.findViewById(R.id.year_layout).performClick();
            // After a paid answer the page finishes, which is the signal waited for here.
            waitUntil(vip::isFinishing);
        } finally {
            PayTask.setAnswerForTest(null);
        }
        // The paid year plan posts OPEN_VIP_SUCCESS and orders product month_12.
        assertTrue(events.got.contains(PayResultEnum.OPEN_VIP_SUCCESS));
        assertEquals("net.novel.reader.vip.month_12", lastOrder().product_id);
    }

    @Test
    public void weChatOpensTheOrdersPayPageAndHuaweiHandsTheOrderToTheHostUnpaid() throws Exception {
        // No points and no VIP days, so the page shows the join title and hides the monthly line.
        MainActivity home = loggedIn(0, 0);
        ActivityUtil.toCommonActivity(home, OpenVipActivity.class);
        OpenVipActivity vip = open(OpenVipActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("开通会员", text(vip, R.id.title_text));
        assertEquals(View.GONE, vip.findViewById(R.id.is_monthly).getVisibility());
        // the manifest's channel (official): WeChat and Alipay
        assertEquals(View.VISIBLE, vip.findViewById(R.id.wx_pay).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.ali_pay).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.hw_pay).getVisibility());

        // No method is picked first, and the order goes out with the "wechat" method, the one this
        // channel starts with.
        vip.findViewById(R.id.three_month_layout).performClick();
        // The pay page is started only once the order answer is handled, so the test waits for a
        // started Intent before reading it.
        waitUntil(() -> shadowOf(vip).peekNextStartedActivity() != null);
        ServerState.Order order = lastOrder();
        assertEquals("wechat", order.method);
        assertEquals("net.novel.reader.vip.month_3", order.product_id);
        String payPage = urlOfNextPage(vip);
        // The pay page is the server's wxpay page with the order number appended, and the page the
        // server returns shows the three-month price of 40.00.
        assertEquals(server.baseUrl() + "page/wxpay" + order.order_no, payPage);
        try (Scanner page = new Scanner(new URL(payPage).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("40.00元"));
        }

        // the Huawei channel's home offers Huawei pay alone
        Bundle meta = shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).applicationInfo.metaData;
        // The channel is read from the application metadata; a home built after this change sees
        // "huawei".
        meta.putString("UMENG_CHANNEL", "huawei");
        try {
            MainActivity huaweiHome = home();
            ActivityUtil.toCommonActivity(huaweiHome, OpenVipActivity.class);
            OpenVipActivity huawei = open(OpenVipActivity.class, shadowOf(huaweiHome).getNextStartedActivity());
            assertEquals(View.GONE, huawei.findViewById(R.id.wx_pay).getVisibility());
            assertEquals(View.GONE, huawei.findViewById(R.id.ali_pay).getVisibility());
            assertEquals(View.VISIBLE, huawei.findViewById(R.id.hw_pay).getVisibility());
            // sex_month_layout's plan is ordered through the "huawei" method at 78.00, as asserted
            // below.
            huawei.findViewById(R.id.sex_month_layout).performClick();
            // The order is handed to the host with no payment made, so the page toasts the unpaid
            // text.
            waitUntil(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so a failed assertion cannot leave the "huawei" channel set for
            // the tests that follow.
            meta.putString("UMENG_CHANNEL", "official");
        }
        assertEquals("huawei", lastOrder().method);
        assertEquals("78.00", lastOrder().money);
        // As with the failed "alipay" payment, the unpaid outcome posts FAILED.
        assertEquals(PayResultEnum.FAILED, events.got.get(events.got.size() - 1));
    }

    @Test
    public void monthlyPackagePagesTheMonthlyBooksAndOpensTheirPages() throws Exception {
        // Ten monthly books, ids 9001 to 9010 in category 3, are added to the shared server state
        // so the list has more than one page to load.
        List<ServerState.Book> added = new ArrayList<>();
        synchronized (server.state()) {
            for (int i = 1; i <= 10; i++) {
                ServerState.Book b = new ServerState.Book();
                b.book_id = 9000 + i;
                b.book_name = "包月书" + i;
                b.category_id = 3;
                b.monthly = 1;
                added.add(b);
            }
            server.state().books.addAll(added);
        }
        try {
            MainActivity home = loggedIn(0, 0);
            MonthlyPackageActivity monthly = open(MonthlyPackageActivity.class, new Intent(home, MonthlyPackageActivity.class));
            RecyclerView list = monthly.findViewById(R.id.recyclerView);
            // The first page holds 11 adapter items, the banner row at position 0 and book rows
            // after it; the child count check also waits until rows are laid out.
            waitUntil(() -> list.getAdapter().getItemCount() == 11 && list.getChildCount() > 1);
            View banner = list.getChildAt(0);
            View firstBook = list.getChildAt(1);
            // The first book row shows its section title and a book from the served data rather
            // than one of the added books.
            assertEquals("编辑推荐", ((TextView) firstBook.findViewById(R.id.cate_title)).getText().toString());
            assertEquals("北境守夜人", ((TextView) firstBook.findViewById(R.id.book_name)).getText().toString());

            firstBook.performClick();
            // Tapping a book row opens that book's page on the server.
            assertEquals(server.baseUrl() + "page/book103", urlOfNextPage(monthly));
            ((MZBannerView) banner.findViewById(R.id.banner)).getViewPager().getChildAt(0).performClick();
            // The banner's first page opens book 105; that page is fetched from the server to
            // check it carries the book's title.
            String bannerPage = urlOfNextPage(monthly);
            assertEquals(server.baseUrl() + "page/book105", bannerPage);
            try (Scanner page = new Scanner(new URL(bannerPage).openStream(), "UTF-8")) {
                assertTrue(page.useDelimiter("\\A").next().contains("春日书简"));
            }

            TextView open = banner.findViewById(R.id.gotoMonthly_text);
            assertEquals("立即开通", open.getText().toString());
            // The join text in the banner row opens the VIP screen.
            open.performClick();
            assertEquals(OpenVipActivity.class.getName(), shadowOf(monthly).getNextStartedActivity().getComponent().getClassName());

            // With book_monthly failing, loading more adds nothing; settle waits until the failed
            // answer is handled before the server is healed.
            server.fail("book_monthly");
            monthly.onLoadMore();
            settle();
            server.heal();
            monthly.onLoadMore();
            // The retried load adds three rows, taking the list from 11 to 14 items.
            waitUntil(() -> list.getAdapter().getItemCount() == 14);
            monthly.onRefresh();
            // Refresh replaces the list with its first page again, back to 11 items.
            waitUntil(() -> list.getAdapter().getItemCount() == 11);
            // SocialTest.refreshFails is run once with book_monthly named and once with null.
            SocialTest.refreshFails(monthly.findViewById(R.id.refresh), monthly, "book_monthly");
            SocialTest.refreshFails(monthly.findViewById(R.id.refresh), monthly, null);
        } finally {
            // The added books are removed in finally so other tests see the server's book list as
            // it was.
            synchronized (server.state()) {
                server.state().books.removeAll(added);
            }
        }
    }
}
