/*
 * Drives the app's social screens under Robolectric against an in-process test server whose shared
 * ServerState each test seeds before logging in through CoreTest. Each test starts from a home
 * MainActivity and clicks into a screen. open() then builds the activity that click started and
 * records its controller so closeScreens can tear it down afterwards. Checks poll with waitUntil
 * and settle while frames are paused, then read both the views and the server state. Failures are
 * injected with server.fail and always cleared with server.heal; tests that add rows other tests
 * could see remove them in a finally block.
 */
package com.dormetro.booklibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.SquareBean;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.activity.MyFollowActivity;
import com.dormetro.booklibrary.ui.activity.MyNewsActivity;
import com.dormetro.booklibrary.ui.activity.MyPostActivity;
import com.dormetro.booklibrary.ui.activity.MyWorksActivity;
import com.dormetro.booklibrary.ui.dialog.MyBookShareSelectTextDialog;
import com.dormetro.booklibrary.ui.fragment.NewsInFragment;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.R;
import net.dralatix.reader.ServerTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import bookserver.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, follows and fans, the square page, my posts and my works, opened as the app opens them. */
public class SocialTest extends ServerTestBase {
    /**
     * One state is shared by every test in the class, so each test uses its own account serial and
     * seeds its rows inside synchronized blocks on this object.
     */
    private static final ServerState st = server.state();
    /**
     * Holds the controllers of the screens that open() built during one test, in build order; the
     * home activity from CoreTest.home is not added here.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void drawFramesAsTheClockMoves() {
        // While the choreographer is paused, frames run only as the clock is advanced. Layout and
        // scrolling therefore happen during waitUntil or settle, not at the moment of the call.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void closeScreens() {
        // Each screen was fully set up by open(), so it is taken back down starting from pause.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /** A new account with a bound phone (so no bind page opens at login). */
    private static ServerState.User user(String sn, int hasRole) {
        // Creates the account and sets its fields under the same lock the tests use when seeding,
        // so no reader holding that lock sees a half-built user.
        synchronized (st) {
            ServerState.User u = st.newUser(sn);
            // has_role is 1 for accounts that may post, as theSquareListsPosts and myPosts use;
            // postingIsOnlyForUsersWithTheRole passes 0 to see the refusal.
            u.user_mobile = "13900000000";
            u.has_role = hasRole;
            return u;
        }
    }

    /** A new home, logged in as the device's account, on 我的. */
    private static MainActivity homeOf(String sn) {
        MainActivity home = CoreTest.home();
        CoreTest.loginAs(home, sn);
        return home;
    }

    /** Builds the screen the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from) throws Exception {
        // Peeking first lets the assertion report a missing start without consuming anything.
        // getNextStartedActivity below then consumes the same intent, so a later open() or check
        // sees the next one.
        Intent page = shadowOf(from).peekNextStartedActivity();
        assertNotNull("no screen started", page);
        // The class comes from the intent's component, so the caller's T must match the started
        // screen or the cast fails at the caller's assignment.
        Class<T> cls = (Class<T>) Class.forName(page.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, which is why closeScreens
        // begins with pause.
        ActivityController<T> c = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
        opened.add(c);
        return c.get();
    }

    /** The row of a list that shows text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are scanned, so a row scrolled out of the RecyclerView yields
        // null. The tests scroll to the top before looking for early rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.uRecyclerView);
    }

    /** Pulls to refresh while path answers HTTP 500 (path null: offline): the spinner stops, a failure shows. */
    static void refreshFails(SwipeRefreshLayout spin, SwipeRefreshLayout.OnRefreshListener page, String path) {
        // With a null path there is no active network, so the request never reaches the server and
        // no toast is checked below.
        if (path == null) shadowOf(spin.getContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        else server.fail(path);
        // Resetting first means the toast read below can only come from this refresh.
        ShadowToast.reset();
        // Setting the spinner on first makes it stopping a sign that the page handled the failure,
        // not a state it was already in.
        spin.setRefreshing(true);
        page.onRefresh();
        waitUntil(() -> !spin.isRefreshing());
        if (path != null) assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        // Healed before returning, so the caller's next step talks to a working server.
        server.heal();
    }

    /** The next page fails on path; once it answers again, a scroll to the list's end asks for that page again. */
    static void nextPageFailsThenAScrollAsksAgain(RecyclerView list, URecyclerView.LoadingListener page, String path) {
        // The load-more is called on the listener directly; settle lets the failed answer land
        // before the server is healed, so the failure is what the page saw.
        server.fail(path);
        page.onLoadMore();
        settle();
        server.heal();
        // laid out again, and scrolled up a little so that a list already at its end still scrolls down
        waitUntil(() -> !list.isLayoutRequested());
        // The scroll by -1 puts a list already at its end one pixel short of the end again.
        list.scrollBy(0, -1);
        // 100000 pixels is more than any page of rows here, so the scroll stops at the end. That
        // is where the loading listener asks again for the page whose adapter did not grow.
        list.scrollBy(0, 100000);
    }

    /** A message tab's inner page (tab 0 系统通知; tab 1 消息 with 书籍评论 … 广场点赞). */
    private static NewsInFragment newsFragment(MyNewsActivity news, int tab, int sub) {
        // The outer pager holds the two message tabs. Each tab's fragment hosts its own
        // newsViewPager of NewsInFragment pages.
        FragmentStatePagerAdapter outer = (FragmentStatePagerAdapter) news.viewPager.getAdapter();
        // The wait is needed because the tab's view and its inner adapter are created by the pager
        // later, not at the moment getItem returns.
        waitUntil(() -> outer.getItem(tab).getView() != null && outer.getItem(tab).getView()
                .<ViewPager>findViewById(R.id.newsViewPager).getAdapter() != null);
        ViewPager inner = outer.getItem(tab).getView().findViewById(R.id.newsViewPager);
        // Selecting the sub page makes the inner pager create it; the next wait covers that delay.
        inner.setCurrentItem(sub);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) inner.getAdapter();
        waitUntil(() -> pages.getItem(sub).getView() != null);
        return (NewsInFragment) pages.getItem(sub);
    }

    private static View newsPage(MyNewsActivity news, int tab, int sub) {
        return newsFragment(news, tab, sub).getView();
    }

    /**
     * The tab layout's message view for a tab carries the unread count as text. It is GONE when
     * nothing is unread, as the check after 全部已读 relies on.
     */
    private static TextView badge(MyNewsActivity news, int tab) {
        return ((com.flyco.tablayout.SlidingTabLayout) news.findViewById(R.id.tabLayout)).getMsgView(tab);
    }

    @Test
    public void messagesListMarkReadReplyAndAllReadClearsEveryBadge() throws Exception {
        // Role 0 is enough, since this test only reads and replies.
        ServerState.User me = user("social-news", 0);
        // One post of mine with one supporter and one comment by another account gives 消息 its two
        // unread items, which the badge shows as "2" below.
        synchronized (st) {
            ServerState.Square post = new ServerState.Square();
            post.square_id = 900;
            post.user_id = me.user_id;
            post.title = "我的第一帖";
            post.content = "大家好";
            post.add_time = 1734000000;
            post.supporters.add(10003);
            st.squares.add(post);
            ServerState.SquareComment c = new ServerState.SquareComment();
            c.comment_id = 900;
            c.square_id = 900;
            c.user_id = 10002;
            c.content = "写得好";
            c.add_time = 1734000100;
            st.square_comments.add(c);
        }
        MainActivity home = homeOf("social-news");
        home.findViewById(R.id.message_layout).performClick();
        MyNewsActivity news = open(home);

        // 系统通知: the server's notices with the unread count; a tap marks one read and opens it
        RecyclerView notices = newsPage(news, 0, 0).findViewById(R.id.uRecyclerView);
        // The rows and the count come from separate answers, so the wait covers both.
        waitUntil(() -> row(notices, "新书推荐") != null && "3".equals(badge(news, 0).getText().toString()));
        assertEquals("2", badge(news, 1).getText().toString());
        row(notices, "新书推荐").performClick();
        // The intent is consumed, so the reader screen is checked but never built.
        Intent reader = shadowOf(news).getNextStartedActivity();
        assertTrue(reader.getComponent().getClassName().endsWith(".ReadActivity"));
        assertEquals(104, reader.getIntExtra("book_id", 0));
        // The notices badge drops from 3 to 2 once the read mark is answered, and the server
        // records me among that notice's readers.
        waitUntil(() -> "2".equals(badge(news, 0).getText().toString()));
        assertTrue(st.notices.get(2).readers.contains(me.user_id));

        // 消息: an empty tab shows its text; a square comment is answered through the reply box
        news.viewPager.setCurrentItem(1);
        View bookComments = newsPage(news, 1, 0);
        waitUntil(() -> bookComments.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
        // the empty text shows before the tab's answer: let the answer, and the older counts it
        // carries, land before the square comments are listed (and so marked read)
        settle();
        assertEquals("暂时没有评论回复", ((TextView) bookComments.findViewById(R.id.miaoshu)).getText().toString());
        RecyclerView squareComments = newsPage(news, 1, 1).findViewById(R.id.uRecyclerView);
        waitUntil(() -> row(squareComments, "写得好") != null);
        assertTrue(texts(row(squareComments, "写得好")).contains("评论了我的帖子"));
        // Tapping the comment's original text opens the reply dialog addressed to the commenter.
        row(squareComments, "写得好").findViewById(R.id.originalContent).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals("回复@夜航船", ((TextView) box.findViewById(R.id.replyUserName)).getText().toString());
        ((EditText) box.findViewById(R.id.commentEdit)).setText("谢谢支持");
        box.findViewById(R.id.sendText).performClick();
        waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The reply is the newest comment appended to the server's list; its parent id of 900 is
        // the comment it answers.
        ServerState.SquareComment reply = st.square_comments.get(st.square_comments.size() - 1);
        assertEquals("谢谢支持", reply.content);
        assertEquals(900, reply.comment_parent_id);
        assertEquals(me.user_id, reply.user_id);

        // 全部已读 after confirming: the unread like and notices are read on the server, badges go
        waitUntil(() -> "1".equals(badge(news, 1).getText().toString()));
        news.findViewById(R.id.allRead).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> badge(news, 0).getVisibility() == View.GONE && badge(news, 1).getVisibility() == View.GONE);
        for (ServerState.Notice n : st.notices) {
            assertTrue(n.readers.contains(me.user_id));
        }
        assertTrue(st.seen.get(me.user_id).contains("4:s900:10003"));

        // the like is still listed
        RecyclerView likes = newsPage(news, 1, 3).findViewById(R.id.uRecyclerView);
        waitUntil(() -> row(likes, "书虫小李") != null);
        assertTrue(texts(row(likes, "书虫小李")).contains("赞了我的帖子"));

        // a notice whose picture is taken away shows none once reloaded
        ServerState.Notice pic = new ServerState.Notice();
        pic.id = 90;
        pic.user_id = me.user_id;
        pic.title = "图片通知";
        pic.img = "img/cover.png";
        pic.add_time = 1800000000;
        synchronized (st) {
            st.notices.add(pic);
        }
        // The notices page is reached without newsFragment so that the currently selected sub page
        // is left as it is.
        ViewPager inner = ((FragmentStatePagerAdapter) news.viewPager.getAdapter()).getItem(0).getView().findViewById(R.id.newsViewPager);
        NewsInFragment page = (NewsInFragment) ((FragmentStatePagerAdapter) inner.getAdapter()).getItem(0);
        page.onRefresh();
        waitUntil(() -> row(notices, "图片通知") != null && row(notices, "图片通知").findViewById(R.id.contentImage).getVisibility() == View.VISIBLE);
        synchronized (st) {
            // With an empty img, the reloaded row hides its image view instead of keeping the old
            // one.
            pic.img = "";
        }
        page.onRefresh();
        waitUntil(() -> row(notices, "图片通知").findViewById(R.id.contentImage).getVisibility() == View.GONE);
    }

    @Test
    public void aReadMarkReloadsTheFirstNoticesAndFailuresAreShown() throws Exception {
        ServerState.User me = user("social-fail", 0);
        synchronized (st) {
            // Twelve notices, ids 9100 to 9111, with rising add_time. Together with the server's
            // other notices, they fill more than one page of ten.
            for (int i = 0; i < 12; i++) {
                ServerState.Notice n = new ServerState.Notice();
                n.id = 9100 + i;
                n.user_id = me.user_id;
                n.title = "通知" + i;
                n.cnt_type = 1;
                n.add_time = 1900000000L + i;
                st.notices.add(n);
            }
        }
        // the messages test reads every notice: these go when this test ends
        try {
            MainActivity home = homeOf("social-fail");
            home.findViewById(R.id.message_layout).performClick();
            NewsInFragment notices = newsFragment(open(home), 0, 0);
            RecyclerView list = notices.getView().findViewById(R.id.uRecyclerView);
            waitUntil(() -> row(list, "通知11") != null);
            row(list, "通知11").performClick();
            // The last notice added is 通知11, the one tapped; its readers gain me once the mark is
            // stored.
            waitUntil(() -> st.notices.get(st.notices.size() - 1).readers.contains(me.user_id));
            // After the read mark, the list is reloaded from the first page, so it holds ten rows
            // whatever had been loaded before.
            settle();
            assertEquals(10, list.getAdapter().getItemCount());

            // a failed load-more is told and the next one asks again; a failed refresh stops the spinner
            server.fail("user_getMessageList");
            // The listener is called directly rather than by scrolling, and the failure must
            // surface as the 加载失败 toast.
            notices.onLoadMore();
            waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
            server.heal();
            notices.onLoadMore();
            // After healing, the same page is asked for again; reaching 15 rows shows that the
            // second page arrived once.
            waitUntil(() -> list.getAdapter().getItemCount() == 15);
            refreshFails(notices.getView().findViewById(R.id.refreshLayout), notices, "user_getMessageList");

            // a failed reply is told and its progress dialog closes
            server.fail("book_reply");
            // The fragment's send method is called directly, with its arguments as they stand,
            // bypassing the reply dialog; the injected failure must raise 评论失败.
            notices.sendBtn("好书", 10002, 101, 1);
            waitUntil(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
            // Reset so that the second wait cannot be met by the toast from the first failure.
            ShadowToast.reset();
            server.fail("square_addcomment");
            notices.toCommentHttp("好帖", 10002, 900);
            waitUntil(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
            // The progress dialog shown for the comment request is the latest dialog, and it must
            // be closed after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            synchronized (st) {
                // Removing by user id clears all twelve notices, since only this test's notices
                // carry this account's id.
                st.notices.removeIf(n -> n.user_id == me.user_id);
            }
        }
    }

    @Test
    public void followsAndFansFollowOnTheServerAndUnfollowAsksFirst() throws Exception {
        ServerState.User me = user("social-follow", 0);
        ServerState.User fan = user("social-fan", 0);
        synchronized (st) {
            me.follows.add(10001);
            me.follows.add(10002);
            fan.follows.add(me.user_id);
        }
        MainActivity home = homeOf("social-follow");

        // 我的关注: unfollow asks through the dialog, then the user leaves the list and the count drops
        home.findViewById(R.id.follow_num_layout).performClick();
        MyFollowActivity follows = open(home);
        // The title carries the count. The empty-state text is filled in even though the list is
        // about to get rows.
        assertEquals("我的关注(2)", CoreTest.text(follows, R.id.title_text));
        assertEquals("暂时没有关注", CoreTest.text(follows, R.id.miaoshu));
        waitUntil(() -> row(list(follows), "晨读的猫") != null);
        assertTrue(texts(row(list(follows), "晨读的猫")).contains("√已关注"));
        row(list(follows), "晨读的猫").findViewById(R.id.add_follow).performClick();
        // The dialog's clear button confirms the unfollow; nothing is sent before it.
        ShadowDialog.getLatestDialog().findViewById(R.id.clear).performClick();
        waitUntil(() -> row(list(follows), "晨读的猫") == null);
        assertEquals("我的关注(1)", CoreTest.text(follows, R.id.title_text));
        // Checked on the server's follow set, not only in the list.
        assertFalse(me.follows.contains(10001));
        assertTrue(row(list(follows), "夜航船") != null);

        // 我的粉丝: following a fan back makes it mutual on the server
        home.findViewById(R.id.fans_num_layout).performClick();
        MyFollowActivity fans = open(home);
        assertEquals("我的粉丝(1)", CoreTest.text(fans, R.id.title_text));
        assertEquals("暂时没有粉丝", CoreTest.text(fans, R.id.miaoshu));
        waitUntil(() -> row(list(fans), fan.user_nickname) != null);
        row(list(fans), fan.user_nickname).findViewById(R.id.add_follow).performClick();
        // The button text turns to 互相关注 only after the server accepts the follow back.
        waitUntil(() -> texts(row(list(fans), fan.user_nickname)).contains("√互相关注"));
        assertTrue(me.follows.contains(fan.user_id));
        // Each screen's refresh is made to fail in turn; the fans screen is also refreshed while
        // offline.
        refreshFails(follows.findViewById(R.id.refreshLayout), follows, "user_followList");
        refreshFails(fans.findViewById(R.id.refreshLayout), fans, "user_fansList");
        refreshFails(fans.findViewById(R.id.refreshLayout), fans, null);
    }

    @Test
    public void theSquareListsPostsWhoseDetailsTakeCommentsAndANewPostShowsInMyPosts() throws Exception {
        // Role 1 lets the 发帖 flow through.
        MainActivity home = homeOf(user("social-square", 1).sn);
        home.findViewById(R.id.tab_square).performClick();
        ViewPager pages = home.findViewById(R.id.home_viewpager);
        // Item 2 of the home pager's adapter is taken as the square page, and its list is watched
        // until it has rows.
        RecyclerView square = ((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getView().findViewById(R.id.uRecyclerView);
        waitUntil(() -> square.getChildCount() > 0);

        // 发帖 writes a post; the square reloads (result 11) and shows it first
        home.findViewById(R.id.sendPost).performClick();
        // The intent is kept so the result can be delivered for the same request through
        // receiveResult.
        Intent create = shadowOf(home).peekNextStartedActivity();
        Activity write = open(home);
        ((EditText) write.findViewById(R.id.titleEdit)).setText("周末读书会");
        ((EditText) write.findViewById(R.id.contentEdit)).setText("一起读《春日书简》");
        write.findViewById(R.id.right_text).performClick();
        waitUntil(write::isFinishing);
        // Robolectric does not return the result on its own. receiveResult matches the kept intent
        // to its request, so the square reloads as for a new post.
        shadowOf(home).receiveResult(create, Activity.RESULT_OK, null);
        waitUntil(() -> square.getChildCount() > 0 && texts(square.getChildAt(0)).contains("周末读书会"));

        // its details: an empty comment is refused, a comment is posted and shown
        square.getChildAt(0).performClick();
        Intent details = shadowOf(home).peekNextStartedActivity();
        Activity post = open(home);
        waitUntil(() -> "周末读书会".equals(CoreTest.text(post, R.id.squareTitle)));
        // An empty comment is refused at once on the device, so the toast is checked without
        // waiting.
        post.findViewById(R.id.sendText).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.commentEdit)).setText("我报名");
        post.findViewById(R.id.sendText).performClick();
        waitUntil(() -> texts(post.findViewById(R.id.commentLayout)).contains("我报名"));
        assertEquals("评论 1", CoreTest.text(post, R.id.commentNum));
        ServerState.SquareComment c = st.square_comments.get(st.square_comments.size() - 1);
        assertEquals("我报名", c.content);

        // the changed post comes back (result 12) and its row is updated
        Intent result = shadowOf(post).getResultIntent();
        assertEquals(1, ((SquareBean) result.getSerializableExtra("square_bean")).getComment_count());
        // Handing that result back updates the row in place instead of reloading the whole square.
        shadowOf(home).receiveResult(details, Activity.RESULT_OK, result);
        waitUntil(() -> texts(square.getChildAt(0)).contains("评论 1"));

        // 我的帖子 shows it
        home.findViewById(R.id.tab_me).performClick();
        // On 我的, this row opens my posts, where the new post must be listed.
        home.findViewById(R.id.square_num_layout).performClick();
        Activity mine = open(home);
        waitUntil(() -> row(list(mine), "周末读书会") != null);
    }

    @Test
    public void myPostsArePagedAndResultsReloadOrUpdateOnePost() throws Exception {
        ServerState.User me = user("social-posts", 1);
        synchronized (st) {
            // Twelve posts, ids 911 to 922, with rising add_time, so one page of ten cannot hold
            // them all and a second page brings the rest.
            for (int i = 1; i <= 12; i++) {
                ServerState.Square q = new ServerState.Square();
                q.square_id = 910 + i;
                q.user_id = me.user_id;
                q.title = "帖子" + i;
                q.content = "第" + i + "帖";
                q.add_time = 1700000000 + i;
                st.squares.add(q);
            }
        }
        MainActivity home = homeOf("social-posts");
        home.findViewById(R.id.square_num_layout).performClick();
        MyPostActivity mine = open(home);
        RecyclerView list = list(mine);
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && row(list, "帖子12") != null);
        // a failed page is asked for again by the next load-more
        nextPageFailsThenAScrollAsksAgain(list, mine, "getMySquare");
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        refreshFails(mine.findViewById(R.id.refreshLayout), mine, "getMySquare");

        // result 11 (a new post) reloads from the first page
        synchronized (st) {
            ServerState.Square q = new ServerState.Square();
            // Id 923 follows the seeded 911 to 922, so it cannot clash with them.
            q.square_id = 923;
            q.user_id = me.user_id;
            q.title = "帖子13";
            q.content = "新帖";
            q.add_time = 1700000100;
            st.squares.add(q);
        }
        // onActivityResult is called directly with request code 11, as if a new post had been
        // written.
        mine.onActivityResult(11, Activity.RESULT_OK, null);
        // The reload replaces the twelve loaded rows with a fresh first page of ten.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // The scroll goes back to the top because row() sees only attached rows.
        list.scrollBy(0, -100000);
        waitUntil(() -> row(list, "帖子13") != null);

        // result 12 replaces the post that its details changed
        row(list, "帖子13").performClick();
        Intent details = shadowOf(mine).peekNextStartedActivity();
        Activity post = open(mine);
        waitUntil(() -> "帖子13".equals(CoreTest.text(post, R.id.squareTitle)));
        ((EditText) post.findViewById(R.id.commentEdit)).setText("顶");
        post.findViewById(R.id.sendText).performClick();
        // The wait ends once the posted comment has made the details screen set its result.
        waitUntil(() -> shadowOf(post).getResultIntent() != null);
        shadowOf(mine).receiveResult(details, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        waitUntil(() -> texts(row(list, "帖子13")).contains("评论 1"));
    }

    @Test
    public void postingIsOnlyForUsersWithTheRole() throws Exception {
        MainActivity home = homeOf(user("social-norole", 0).sn);
        home.findViewById(R.id.square_num_layout).performClick();
        Activity mine = open(home);
        // The post button is looked up once it is shown, and the tap must be refused by the role
        // check on the device.
        waitUntil(() -> mine.findViewById(R.id.btn).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.btn).performClick();
        assertEquals("公测阶段，仅对作者及部分用户开放", ShadowToast.getTextOfLatestToast());
        // After the refusal toast, no screen has been started.
        assertNull(shadowOf(mine).getNextStartedActivity());
        // the server refuses too, and refuses an empty comment
        assertEquals(ApiCodeEnum.FAILURE.getValue(), BookApi.getInstance().service.square_add("标题", "内容").blockingFirst().getCode());
        assertEquals(ApiCodeEnum.FAILURE.getValue(), BookApi.getInstance().service.square_addcomment(" ", 1, 0, 0, 0).blockingFirst().getCode());
    }

    @Test
    public void myWorksArePagedOpenTheReaderAndShareTheCard() throws Exception {
        ServerState.User me = user("social-works", 0);
        List<ServerState.Book> added = new ArrayList<>();
        synchronized (st) {
            // Eleven books, ids 9101 to 9111, by this account: the first page holds ten, and the
            // retried second page brings the eleventh.
            for (int i = 1; i <= 11; i++) {
                ServerState.Book b = new ServerState.Book();
                b.book_id = 9100 + i;
                b.book_name = "我的书" + i;
                b.book_intro = "简介" + i;
                b.author_id = me.user_id;
                b.author_name = me.user_nickname;
                added.add(b);
            }
            st.books.addAll(added);
        }
        try {
            MainActivity home = homeOf("social-works");
            home.findViewById(R.id.my_book_layout).performClick();
            MyWorksActivity works = open(home);
            RecyclerView list = list(works);
            // laid out, so that the scroll can reach the end
            waitUntil(() -> list.getAdapter().getItemCount() == 10 && !list.isLayoutRequested());
            nextPageFailsThenAScrollAsksAgain(list, works, "user_getNovelList");
            waitUntil(() -> list.getAdapter().getItemCount() == 11);

            list.scrollBy(0, -100000);
            waitUntil(() -> row(list, "我的书1") != null);
            row(list, "我的书1").performClick();
            Intent reader = shadowOf(works).getNextStartedActivity();
            assertTrue(reader.getComponent().getClassName().endsWith(".ReadActivity"));
            // The reader is started with the tapped book's id and is never built.
            assertEquals(9101, reader.getIntExtra("book_id", 0));

            // 分享: the card with the intro; WeChat, Moments and QQ go to the host's share hook
            row(list, "我的书1").findViewById(R.id.shareBtn).performClick();
            Dialog card = ShadowDialog.getLatestDialog();
            assertEquals("《我的书1》", ((TextView) card.findViewById(R.id.bookName)).getText().toString());
            assertEquals("简介1", ((TextView) card.findViewById(R.id.share_text)).getText().toString());
            // Each of the three targets starts a chooser whose inner intent streams an image file.
            // A non-empty file shows that the card was drawn to an image.
            for (int id : new int[]{R.id.ll_weixin_friend, R.id.ll_weixin_circle, R.id.ll_qq_qzone}) {
                card.findViewById(id).performClick();
                Intent chooser = shadowOf(works).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
                assertTrue(new File(image.getPath()).length() > 0);
            }
            // The link target copies the share address to the clipboard and closes the card.
            card.findViewById(R.id.ll_link).performClick();
            ClipboardManager clip = (ClipboardManager) works.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(server.baseUrl() + "page/book9101", clip.getText().toString());
            assertFalse(card.isShowing());
            // a link with its own query is the whole text of the QR code
            BookDetailResponse linked = new BookDetailResponse();
            linked.setBook_share_url(server.baseUrl() + "page/book9101?from=share&id=1");
            ((MyBookShareSelectTextDialog) card).setData(linked, "简介1");
            Uri qr = Uri.parse((String) PersonCentreTest.glideModel(card.findViewById(R.id.qrCode)));
            assertEquals(linked.getBook_share_url(), qr.getQueryParameter("text"));
            refreshFails(works.findViewById(R.id.refreshLayout), works, "user_getNovelList");
            refreshFails(works.findViewById(R.id.refreshLayout), works, null);
        } finally {
            synchronized (st) {
                // Only the books this test added are removed, so the server's own books stay for
                // other tests.
                st.books.removeAll(added);
            }
        }
    }
}
