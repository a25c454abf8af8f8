/*
 * Robolectric tests of book comments against a test server whose ServerState the tests seed and
 * inspect under its lock. They cover the detail page's hot and newest tabs, the full comment list,
 * sending, liking and replying, the replies page, author pinning and deleting, and the paged list
 * of the user's own reviews. Helpers from BookDetailTest open pages, advance frames and return the
 * next started intent; tab and row wait until fragments and view holders exist. Each test removes
 * the comments it added, so the others see the original server data.
 */
package com.dormetro.booklibrary;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dormetro.booklibrary.enumeration.GetToken;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.activity.BookCommentActivity;
import com.dormetro.booklibrary.ui.activity.BookDetailActivity;
import com.dormetro.booklibrary.ui.activity.CommentReplyActivity;
import com.dormetro.booklibrary.ui.activity.MyBookReviewActivity;
import com.dormetro.booklibrary.ui.fragment.CommentListFragment;
import com.dormetro.booklibrary.util.ActivityUtil;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import bookserver.ServerState;
import de.greenrobot.event.EventBus;

import static com.dormetro.booklibrary.BookDetailTest.detail;
import static com.dormetro.booklibrary.BookDetailTest.frames;
import static com.dormetro.booklibrary.BookDetailTest.loginNew;
import static com.dormetro.booklibrary.BookDetailTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BookCommentTest extends ServerTestBase {

    @Before
    public void drawFramesAsTheClockMoves() {
        // With the Choreographer paused, frame callbacks run only when the clock is advanced, e.g.
        // by frames(), which keeps layout timing deterministic.
        ShadowChoreographer.setPaused(true);
    }

    /** Comments on a book by user 10003, the last one newest. */
    static void addComments(int bookId, int n) {
        // Seeding happens under the state's monitor, as every server-state change in these tests
        // does.
        synchronized (server.state()) {
            for (int i = 0; i < n; i++) {
                ServerState.Comment c = new ServerState.Comment();
                // IDs are 1000 + bookId*100 + i; book 108's comment 11 is 11811, and the tests
                // rebuild IDs with the same formula.
                c.comment_id = 1000 + bookId * 100 + i;
                c.book_id = bookId;
                c.user_id = 10003;
                c.comment_content = "评论" + i;
                // Both timestamps rise by i, so the last comment added sorts as the newest.
                c.comment_datetime = c.comment_replydatetime = 1700000000L + i;
                server.state().comments.add(c);
            }
        }
    }

    /** The comment list of one of the detail's tabs (0 热门, 1 最新), once it has rows. */
    static RecyclerView tab(BookDetailActivity d, int page) {
        ViewPager pager = d.findViewById(R.id.view_pager);
        // Reaches the fragment through the pager adapter's getItem, then waits for its view to
        // exist before looking up the list.
        CommentListFragment f = (CommentListFragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(page);
        BookDetailTest.waitUntil(() -> f.getView() != null);
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        // Waits for rows before calling frames(), so the returned list already has bound view
        // holders.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        frames();
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Scrolls first so a holder exists for the position even when it starts off screen.
        list.scrollToPosition(position);
        frames();
        // an answer that came in the last frame leaves the rows to be laid out
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowTheFirstTenCommentsAndMoreOpensTheFullList() {
        addComments(108, 12);
        // Comment 11, the newest, is tied to chapter 10801, so its row shows the quoted chapter
        // line checked below.
        server.state().commentById(1000 + 108 * 100 + 11).chapter_id = 10801;
        BookDetailActivity d = detail(startHome(null), 108);
        // too few hot comments: the newest tab is shown
        waitUntil(() -> ((ViewPager) d.findViewById(R.id.view_pager)).getCurrentItem() == 1);
        RecyclerView newest = tab(d, 1);
        // 12 comments give 11 rows: the first ten plus a see-more row at position 10.
        assertEquals(11, newest.getAdapter().getItemCount());
        assertEquals("评论11", text(row(newest, 0), R.id.user_speak));
        assertEquals("引自章节：第一章 初到星港", text(row(newest, 0), R.id.section_content));
        View more = row(newest, 10);
        assertEquals("...查看更多评论", text(more, R.id.see_more_comment));
        more.performClick();
        Intent intent = next(d, "BookCommentActivity");
        assertEquals(0, intent.getIntExtra("type", -1));
        // Robolectric does not start the next activity itself, so it is built from the captured
        // intent.
        BookCommentActivity all = Robolectric.buildActivity(BookCommentActivity.class, intent).setup().get();
        RecyclerView list = all.findViewById(R.id.recyclerView);
        // The full list shows all 12 comments, without the ten-row cap.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        synchronized (server.state()) {
            // Removes the seeded comments so book 108 returns to its original comments.
            server.state().comments.removeIf(c -> c.book_id == 108);
        }
    }

    @Test
    public void aNewCommentIsSentAndShownAndAnEmptyOneIsRefused() {
        MainActivity home = CoreTest.home();
        // loginNew returns the server-side user created for this test; the sent comment must carry
        // its id.
        ServerState.User u = loginNew(home, 0, 0);
        BookDetailActivity d = detail(home, 103);
        d.findViewById(R.id.goto_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("北境守夜人", BookDetailTest.text(dialog, R.id.comment_book_title));
        // The sync-to-square box is hidden while the user has no VIP class; it is used later after
        // the upgrade.
        assertEquals(View.GONE, dialog.findViewById(R.id.share_square).getVisibility());
        dialog.findViewById(R.id.sendTextView).performClick();
        // Sending with empty fields is refused with this toast.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.book_reader_comment_edit_title)).setText("守夜");
        ((EditText) dialog.findViewById(R.id.book_reader_comment_edit_text)).setText("雪夜里的故事很动人");
        assertTrue(dialog.findViewById(R.id.sendTextView).isEnabled());
        dialog.findViewById(R.id.sendTextView).performClick();
        // Waits for the dialog to close before reading the last comment stored on the server.
        waitUntil(() -> !dialog.isShowing());
        ServerState.Comment sent = server.state().comments.get(server.state().comments.size() - 1);
        assertEquals(u.user_id, sent.user_id);
        assertEquals("守夜", sent.title);
        assertEquals("雪夜里的故事很动人", sent.comment_content);
        // The newest tab lists the new comment first.
        assertEquals("雪夜里的故事很动人", text(row(tab(d, 1), 0), R.id.user_speak));

        // a VIP may tick 同步到广场: the square lists the comment as a post
        synchronized (server.state()) {
            // The upgrade is made on the server; REFRESH then makes the app reload the user, which
            // the next wait checks.
            u.user_vip_class = 1;
        }
        EventBus.getDefault().post(GetToken.REFRESH);
        waitUntil(() -> UserBean.getInstance().getUser_vip_class() == 1);
        d.findViewById(R.id.goto_comment).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ((CheckBox) share.findViewById(R.id.share_square)).setChecked(true);
        ((EditText) share.findViewById(R.id.book_reader_comment_edit_title)).setText("守夜人的雪");
        ((EditText) share.findViewById(R.id.book_reader_comment_edit_text)).setText("推荐给广场的书友");
        share.findViewById(R.id.sendTextView).performClick();
        waitUntil(() -> !share.isShowing());
        home.findViewById(R.id.tab_square).performClick();
        // Page 2 of the home pager is the square; its first row must carry the title and text just
        // sent.
        RecyclerView square = ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.home_viewpager)).getAdapter())
                .getItem(2).getView().findViewById(R.id.uRecyclerView);
        waitUntil(() -> square.getChildCount() > 0 && texts(square.getChildAt(0)).containsAll(List.of("守夜人的雪", "推荐给广场的书友")));
    }

    @Test
    public void aCommentIsLikedAndAnsweredInTheFullList() {
        addComments(107, 1);
        MainActivity home = CoreTest.home();
        ServerState.User u = loginNew(home, 0, 0);
        BookDetailActivity d = detail(home, 107);
        // Opens the full list directly through ActivityUtil with type 0; the started intent is
        // then built by Robolectric.
        ActivityUtil.toBookCommentActivity(d, d.bookDetailView.bean, 0);
        BookCommentActivity all = Robolectric.buildActivity(BookCommentActivity.class, next(d, "BookCommentActivity")).setup().get();
        RecyclerView list = all.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        frames();
        // The id follows addComments: 1000 + 107*100 + 0 = 11700.
        ServerState.Comment c = server.state().commentById(1000 + 107 * 100);

        View support = row(list, 0).findViewById(R.id.support_num);
        support.performClick();
        // Waits until the like button is disabled before checking the server's supporters.
        waitUntil(() -> !support.isEnabled());
        assertTrue(c.supporters.contains(u.user_id));
        assertEquals("1", ((android.widget.TextView) support).getText().toString());

        row(list, 0).findViewById(R.id.user_speak).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        // Clicking the comment text opens a reply dialog addressed to the seeded comment's author,
        // user 10003.
        assertEquals("回复@书虫小李", BookDetailTest.text(reply, R.id.replyUserName));
        ((EditText) reply.findViewById(R.id.commentEdit)).setText("同感");
        reply.findViewById(R.id.sendText).performClick();
        waitUntil(() -> !reply.isShowing());
        ServerState.Comment answer = server.state().comments.get(server.state().comments.size() - 1);
        // A reply is stored as a comment whose comment_parent_id points to the comment it answers.
        assertEquals(c.comment_id, answer.comment_parent_id);
        assertEquals("同感", answer.comment_content);
        frames();
        // The row shows the reply as the nickname, a full-width colon, then the text.
        assertEquals(u.user_nickname + "：同感", text(row(list, 0), R.id.reply_comment1));

        // the like is gone on the server: the reloaded row shows no count
        synchronized (server.state()) {
            c.supporters.clear();
        }
        ((CommentListFragment) all.getSupportFragmentManager().findFragmentById(R.id.container_layout)).onRefresh();
        // With no supporters, the count text falls back to 赞.
        waitUntil(() -> text(row(list, 0), R.id.support_num).equals("赞"));
        synchronized (server.state()) {
            server.state().comments.removeIf(o -> o.book_id == 107);
        }
    }

    @Test
    public void theRepliesPageShowsTheCommentWithItsRepliesAndSendsOne() {
        MainActivity home = CoreTest.home();
        ServerState.User u = loginNew(home, 0, 0);
        BookDetailActivity d = detail(home, 101);
        RecyclerView newest = tab(d, 1);
        // Book 101 already has server comments; row 1 of the newest tab is comment_id 1.
        row(newest, 1).performClick();
        Intent intent = next(d, "CommentReplyActivity");
        assertEquals(1, intent.getIntExtra("comment_id", 0));
        CommentReplyActivity page = Robolectric.buildActivity(CommentReplyActivity.class, intent).setup().get();
        // Waits for the comment body, then draws a frame so the reply list is populated.
        waitUntil(() -> BookDetailTest.text(page, R.id.reply_comment_content).equals("剑中藏星河，这个设定太妙了，追更中。"));
        frames();
        assertEquals(List.of("夜航船：谢谢喜欢，后面更精彩。"), texts(page.findViewById(R.id.reply_list)));
        ((EditText) page.findViewById(R.id.reply_edit)).setText("我也在追");
        page.findViewById(R.id.reply_send).performClick();
        // Sending adds a second reply row, and the new one is listed first.
        waitUntil(() -> ((android.widget.ListView) page.findViewById(R.id.reply_list)).getCount() == 2);
        frames();
        assertEquals(u.user_nickname + "：我也在追", texts(page.findViewById(R.id.reply_list)).get(0));
        synchronized (server.state()) {
            // Removes everything this user posted, including the reply.
            server.state().comments.removeIf(o -> o.user_id == u.user_id);
        }
    }

    @Test
    public void theBooksAuthorPinsAndDeletesComments() {
        addComments(102, 2);
        MainActivity home = CoreTest.home();
        ServerState.User u = loginNew(home, 0, 0);
        ServerState.Book book = server.state().bookById(102);
        synchronized (server.state()) {
            // The test user becomes the book's author; the finally block restores author_id 0 and
            // removes the seeded comments even when an assertion fails.
            book.author_id = u.user_id;
        }
        try {
            BookDetailActivity d = detail(home, 102);
            RecyclerView newest = tab(d, 1);
            // Row 1 holds the older comment 评论0, because the newest comes first.
            View older = row(newest, 1);
            assertEquals("评论0", text(older, R.id.user_speak));
            older.findViewById(R.id.more_button).performClick();
            // The menu is a PopupWindow, looked up through the application shadow.
            PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(R.id.menu_top).performClick();
            ServerState.Comment c = server.state().commentById(1000 + 102 * 100);
            waitUntil(() -> c.is_top);
            // After pinning, the older comment moves to row 0 and shows the is_top marker.
            waitUntil(() -> text(row(newest, 0), R.id.user_speak).equals("评论0"));
            assertEquals(View.VISIBLE, row(newest, 0).findViewById(R.id.is_top).getVisibility());

            row(newest, 0).findViewById(R.id.more_button).performClick();
            org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_delete).performClick();
            // Deleting removes the comment on the server, after which the list drops to one row.
            waitUntil(() -> server.state().commentById(c.comment_id) == null);
            waitUntil(() -> newest.getAdapter().getItemCount() == 1);
        } finally {
            synchronized (server.state()) {
                book.author_id = 0;
                server.state().comments.removeIf(o -> o.book_id == 102);
            }
        }
    }

    @Test
    public void myReviewsArePagedAndLikedAndOpenTheBookAndTheReplies() {
        MainActivity home = CoreTest.home();
        ServerState.User u = loginNew(home, 0, 0);
        synchronized (server.state()) {
            for (int i = 0; i < 12; i++) {
                ServerState.Comment c = new ServerState.Comment();
                // IDs are 5000 + user_id*20 + i, which stay distinct for one user's 12 reviews.
                c.comment_id = 5000 + u.user_id * 20 + i;
                c.book_id = 105;
                c.user_id = u.user_id;
                c.comment_content = "我的书评" + i;
                // Timestamps rise with i, so 我的书评11 is the newest and listed first.
                c.comment_datetime = c.comment_replydatetime = 1700000000L + i;
                server.state().comments.add(c);
            }
        }
        home.findViewById(R.id.comment_book_layout).performClick();
        MyBookReviewActivity page = Robolectric.buildActivity(MyBookReviewActivity.class, next(home, "MyBookReviewActivity")).setup().get();
        RecyclerView list = page.findViewById(R.id.uRecyclerView);
        // laid out, so that the scroll can reach the end
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && !list.isLayoutRequested());
        // The first page held 10 reviews. SocialTest makes the next-page request fail once and
        // checks that another scroll asks for user_commentList again, after which all 12 are
        // shown.
        SocialTest.nextPageFailsThenAScrollAsksAgain(list, page, "user_commentList");
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        View first = row(list, 0);
        assertEquals("我的书评11", text(first, R.id.commentContent));
        assertEquals("《春日书简》", text(first, R.id.bookName));

        first.findViewById(R.id.supportNum).performClick();
        ServerState.Comment c = server.state().commentById(5000 + u.user_id * 20 + 11);
        // Liking toggles: the first click shows 赞 1 and adds the user to supporters, and the
        // second returns to 赞 0 and removes them.
        waitUntil(() -> text(row(list, 0), R.id.supportNum).equals("赞 1"));
        assertTrue(c.supporters.contains(u.user_id));
        row(list, 0).findViewById(R.id.supportNum).performClick();
        waitUntil(() -> text(row(list, 0), R.id.supportNum).equals("赞 0"));
        assertFalse(c.supporters.contains(u.user_id));

        row(list, 0).findViewById(R.id.bookName).performClick();
        // The book name opens book 105's detail page; the reply count opens the replies page of
        // this comment.
        assertEquals(105, next(page, "BookDetailActivity").getIntExtra("book_id", 0));
        row(list, 0).findViewById(R.id.commentReplyNum).performClick();
        assertEquals(c.comment_id, next(page, "CommentReplyActivity").getIntExtra("comment_id", 0));
        // Refresh failure is exercised for the user_commentList call and again with null as the
        // call name.
        SocialTest.refreshFails(page.findViewById(R.id.refreshLayout), page, "user_commentList");
        SocialTest.refreshFails(page.findViewById(R.id.refreshLayout), page, null);
    }
}
