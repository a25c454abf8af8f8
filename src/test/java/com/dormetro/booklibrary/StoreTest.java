/*
 * Drives the store tab of the home screen, and the screens it launches, under Robolectric against
 * a test server whose shared state the tests edit under that state's lock. Tests that need extra
 * books seed them with addBooks and always remove them in a finally block, so the next test sees
 * the starting catalogue. UI work only advances when the main looper's clock moves, so helpers
 * step it with frame(). item and sectionBooks find a store section by scrolling the RecyclerView
 * row by row and reading its texts. Each launched screen is checked through the next started
 * Intent, then built from that same Intent.
 */
package com.dormetro.booklibrary;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormetro.booklibrary.enumeration.UpdateSexEnum;
import com.dormetro.booklibrary.ui.activity.ClassificationActivity;
import com.dormetro.booklibrary.ui.activity.FinishBookActivity;
import com.dormetro.booklibrary.ui.activity.SearchActivity;
import com.dormetro.booklibrary.ui.activity.StoreDetailsActivity;
import com.dormetro.booklibrary.ui.fragment.FinishFragment;
import com.dormetro.booklibrary.util.PreferenceHelper;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.R;
import net.dralatix.reader.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookserver.ServerState;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store page (home page 1) and the screens it opens. */
public class StoreTest extends ServerTestBase {

    @Before
    public void drawFramesAsTheClockMoves() {
        // With the choreographer paused, frame callbacks run only when the main looper's clock is
        // advanced. Layout and animation therefore progress only through frame() or waitUntil, not
        // as soon as they are posted.
        ShadowChoreographer.setPaused(true);
    }

    /** Adds books to the server for one test; remove them with {@link #removeBooks}. */
    private static List<ServerState.Book> addBooks(String name, int count, int sex, boolean finish) {
        // Ids run from 9101 upward and names get the index appended. For example, addBooks("新书",
        // 8, ...) makes 新书1 to 新书8 with ids 9101 to 9108. create_time grows with i, so the last
        // book is the newest; the first test expects 新书8 and id 9108 to lead its section.
        List<ServerState.Book> books = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            ServerState.Book b = new ServerState.Book();
            b.book_id = 9100 + i;
            b.book_name = name + i;
            b.author_name = "测试";
            b.sex = sex;
            b.book_finish = finish;
            b.create_time = 1800000000L + i;
            books.add(b);
        }
        // The list belongs to the server's state, so it is changed only while holding the same
        // lock every test uses on server.state().
        synchronized (server.state()) {
            server.state().books.addAll(books);
        }
        return books;
    }

    private static void removeBooks(List<ServerState.Book> books) {
        // Removes exactly the objects addBooks returned. Callers do this from finally blocks so a
        // failing assertion does not leave books behind.
        synchronized (server.state()) {
            server.state().books.removeAll(books);
        }
    }

    private static void frame() {
        // Moves the paused looper clock by 50 ms, running the messages and frame callbacks due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The laid-out item of a list whose texts contain text (scrolling to each item in turn), or null. */
    private static View item(RecyclerView list, String text) {
        // Visits positions one at a time because a RecyclerView only binds rows that are laid out.
        // findViewHolderForAdapterPosition returns null for a row that is off screen.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            frame();
            // an answer that landed after the frame's layout leaves the rows to be laid out again
            for (int i = 0; i < 100 && list.hasPendingAdapterUpdates(); i++) frame();
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(p);
            // The row's texts are joined into one string, so a text that only contains the wanted
            // words, such as a label holding 更新至, still matches.
            if (h != null && String.join("|", texts(h.itemView)).contains(text)) return h.itemView;
        }
        // Null means no row matched yet; the waitUntil lambdas treat that as "keep waiting".
        return null;
    }

    private static List<String> sectionBooks(RecyclerView list, String title) {
        View section = item(list, title);
        // An absent section yields an empty list rather than an exception, so a contains check
        // inside waitUntil just fails and is retried.
        return section == null ? new ArrayList<String>() : texts(section.findViewById(R.id.store_section_books));
    }

    private static Intent next(android.app.Activity from) {
        // Robolectric removes the intent from the queue of started activities, so successive calls
        // return launches in the order they happened.
        return shadowOf(from).getNextStartedActivity();
    }

    private static MainActivity store(int sex) {
        // The preference is written before the home screen starts so that the store loads the
        // sections for this value. The frame lets the home screen settle before the tab click.
        PreferenceHelper.putInt("sex", sex);
        MainActivity home = startHome(null);
        frame();
        home.findViewById(R.id.tab_store).performClick();
        return home;
    }

    @Test
    public void storeShowsTheSectionsOfTheReadingPreferenceAndChangeWrapsToTheFirstPage() {
        // Eight unfinished books with preference value 1, named 新书1 to 新书8.
        List<ServerState.Book> added = addBooks("新书", 8, 1, false);
        try {
            MainActivity home = store(1);
            RecyclerView list = home.findViewById(R.id.store_list);
            waitUntil(() -> item(list, "更新至") != null);
            waitUntil(() -> sectionBooks(list, "新书速递").contains("新书8"));
            // The first two texts of the section's first book are its name and the author 测试 that
            // addBooks sets.
            assertEquals(Arrays.asList("新书8", "测试"), sectionBooks(list, "新书速递").subList(0, 2));

            // 换一批: the next page of the male books, then past the last page back to the first
            item(list, "新书速递").findViewById(R.id.store_section_change).performClick();
            waitUntil(() -> sectionBooks(list, "新书速递").contains("新书4"));
            item(list, "新书速递").findViewById(R.id.store_section_change).performClick();
            waitUntil(() -> sectionBooks(list, "新书速递").contains("云端代码"));
            List<String> third = sectionBooks(list, "新书速递");
            assertTrue(third.containsAll(Arrays.asList("北境守夜人", "星河剑主", "长街灯火")));
            // 星光旅人 never appears on these pages under preference 1; the test expects it only after
            // the preference changes to 2 below.
            assertFalse(third.contains("星光旅人"));
            item(list, "新书速递").findViewById(R.id.store_section_change).performClick();
            waitUntil(() -> sectionBooks(list, "新书速递").contains("新书8"));

            // a book opens its detail
            ((ViewGroup) item(list, "新书速递").findViewById(R.id.store_section_books)).getChildAt(0).performClick();
            // The first child is the newest seeded book, so the detail intent must carry id 9108.
            // The detail screen is checked only by the suffix of its class name.
            Intent detail = next(home);
            assertTrue(detail.getComponent().getClassName().endsWith(".BookDetailActivity"));
            assertEquals(9108, detail.getIntExtra("book_id", 0));

            // 更多: the section's full list, paged
            item(list, "新书速递").findViewById(R.id.store_section_more).performClick();
            Intent more = next(home);
            assertEquals(StoreDetailsActivity.class.getName(), more.getComponent().getClassName());
            // The more-list intent carries the section's type and the current preference 1. The
            // list screen below is built from this same intent.
            assertEquals(4, more.getIntExtra("type", 0));
            assertEquals(1, more.getIntExtra("sex", 0));
            StoreDetailsActivity details = Robolectric.buildActivity(StoreDetailsActivity.class, more).setup().get();
            RecyclerView all = details.findViewById(R.id.list);
            // The first page fills 10 rows. Scrolling far past the end makes the list ask for the
            // next page, after which it holds 12.
            waitUntil(() -> all.getAdapter().getItemCount() == 10);
            assertEquals("新书速递", CoreTest.text(details, R.id.title_text));
            // The list is laid out first; scrollBy has nothing to move until it has children.
            frame();
            all.scrollBy(0, 100000);
            waitUntil(() -> all.getAdapter().getItemCount() == 12);

            // a new reading preference reloads the store for it
            PreferenceHelper.putInt("sex", 2);
            // Only the preference is changed, then the event is posted. The store's reload under
            // the new value is what makes 星光旅人 appear.
            EventBus.getDefault().post(UpdateSexEnum.UpdateSexEnum);
            waitUntil(() -> sectionBooks(list, "新书速递").contains("星光旅人"));
        } finally {
            removeBooks(added);
        }
    }

    @Test
    public void storeEntriesOpenTheirScreensAndTheFinishedListRefreshesAndPages() {
        MainActivity home = store(2);
        // Each tap starts one activity. next() takes them from the queue one by one, so every
        // assertion must follow its own tap.
        home.findViewById(R.id.store_classify).performClick();
        Intent classify = next(home);
        assertEquals(ClassificationActivity.class.getName(), classify.getComponent().getClassName());
        assertEquals(2, classify.getIntExtra("sex", 0));
        home.findViewById(R.id.store_monthly).performClick();
        assertEquals("com.dormetro.booklibrary.ui.activity.MonthlyPackageActivity", next(home).getComponent().getClassName());
        home.findViewById(R.id.store_task).performClick();
        assertEquals("com.dormetro.booklibrary.ui.activity.FineTaskActivity", next(home).getComponent().getClassName());
        home.findViewById(R.id.store_search).performClick();
        assertEquals(SearchActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.store_finish).performClick();
        Intent finish = next(home);
        assertEquals(FinishBookActivity.class.getName(), finish.getComponent().getClassName());

        // no finished book yet: the empty text stays
        List<ServerState.Book> finished = new ArrayList<>();
        // finished remembers which catalogue books were finished so that both the later step and
        // the finally block can restore exactly those.
        List<ServerState.Book> added = new ArrayList<>();
        synchronized (server.state()) {
            for (ServerState.Book b : server.state().books) {
                if (b.book_finish) finished.add(b);
                // Clears the flag on every book, including ones that were not finished, so the
                // finished list starts empty.
                b.book_finish = false;
            }
        }
        try {
            FinishBookActivity page;
            SwipeRefreshLayout swipe;
            // the server answers once the test lets go of its state: the answer ends the refreshing
            synchronized (server.state()) {
                page = Robolectric.buildActivity(FinishBookActivity.class, finish).setup().get();
                swipe = page.findViewById(R.id.swipe_refresh);
                // The spinner is turned on while the server is still held, so it is certainly
                // showing before any answer. Its stopping therefore proves the answer was handled.
                swipe.setRefreshing(true);
            }
            waitUntil(() -> !swipe.isRefreshing());
            assertEquals(View.VISIBLE, page.findViewById(R.id.null_layout).getVisibility());
            assertEquals("竟然没有加载出来", CoreTest.text(page, R.id.miaoshu));

            // books finish on the server; a refresh shows the first page, a scroll the next
            synchronized (server.state()) {
                for (ServerState.Book b : finished) b.book_finish = true;
            }
            // Nine finished books with preference 2 are added; added is reassigned so the finally
            // block removes them.
            added = addBooks("完本", 9, 2, true);
            FinishFragment fragment = (FinishFragment) page.getSupportFragmentManager().findFragmentById(R.id.container_layout);
            // Calls the fragment's refresh directly instead of pulling the layout.
            fragment.onRefresh();
            RecyclerView list = page.findViewById(R.id.list);
            waitUntil(() -> list.getAdapter().getItemCount() == 10);
            assertEquals(View.GONE, page.findViewById(R.id.null_layout).getVisibility());

            // a new list asks for the first page once, a scroll for the next
            FinishBookActivity again = Robolectric.buildActivity(FinishBookActivity.class, finish).setup().get();
            RecyclerView pages = again.findViewById(R.id.list);
            waitUntil(() -> pages.getAdapter().getItemCount() >= 10);
            // Lays the list out so the following scroll has children to move.
            frame();
            // a failed page is told and the next scroll asks for it again
            server.fail("book_finish");
            pages.scrollBy(0, 100000);
            waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
            server.heal();
            // Steps one pixel back first. The list already sits at its end, so a second scroll
            // straight down would not move and would not ask for the page again.
            pages.scrollBy(0, -1);
            pages.scrollBy(0, 100000);
            waitUntil(() -> pages.getAdapter().getItemCount() == 12);

            // a failed refresh and one made offline stop the spinner
            SocialTest.refreshFails(swipe, fragment, "book_finish");
            SocialTest.refreshFails(swipe, fragment, null);
        } finally {
            // Runs even when an assertion failed: the seeded books are removed and the finished
            // flags are restored.
            removeBooks(added);
            synchronized (server.state()) {
                for (ServerState.Book b : finished) b.book_finish = true;
            }
        }
    }

    private static View choice(String text) {
        // Uses the latest popup the application showed and requires it to be open. It then looks
        // for an exact text match among its four option views and fails with the wanted text if
        // none matches.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        for (int id : new int[]{R.id.text_screen1, R.id.text_screen2, R.id.text_screen3, R.id.text_screen4}) {
            TextView v = pop.getContentView().findViewById(id);
            if (v.getText().toString().equals(text)) return v;
        }
        throw new AssertionError(text);
    }

    private static View child(ViewGroup parent, String text) {
        // Returns the first direct child whose texts contain the given text. It throws rather than
        // returning null, so a missing entry fails at the lookup.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (texts(parent.getChildAt(i)).contains(text)) return parent.getChildAt(i);
        }
        throw new AssertionError(text);
    }

    @Test
    public void classificationListsACategoryAndTheFiltersNarrowItOnTheServer() {
        List<ServerState.Book> added = addBooks("长篇", 1, 1, false);
        ServerState.Chapter chapter = new ServerState.Chapter();
        // A 300000-character string of 字, made by replacing the nul characters of a new char
        // array. That is 30万, which puts the book in the 30-100万 range and keeps it out of 100万以上.
        chapter.content = new String(new char[300000]).replace('\0', '字');
        chapter.last_edit_time = 1800000000L;
        added.get(0).chapters.add(chapter);
        // The chapter and category are set on the returned object after addBooks has already put
        // it into the server list, without taking the lock.
        added.get(0).category_id = 1;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassificationActivity.class).putExtra("sex", 1);
            ClassificationActivity page = Robolectric.buildActivity(ClassificationActivity.class, intent).setup().get();
            ExpandableListView tree = page.findViewById(R.id.expand_listView);
            RecyclerView books = page.findViewById(R.id.recycle_book_list);
            waitUntil(() -> texts(tree).contains("都市") && texts(books).contains("长篇1"));
            // The default view lists 9 books. Under preference 1 the tree lacks 现代言情.
            assertEquals(9, books.getAdapter().getItemCount());
            assertFalse(texts(tree).contains("现代言情"));

            // a failed page shows the failure, and the next load-more asks for it again
            server.fail("book_getBookList");
            child(tree, "都市").performClick();
            waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
            server.heal();
            // After the failed category page, an explicit load-more asks for that same page again.
            // The category then holds the single book 长街灯火.
            page.onLoadMore();
            waitUntil(() -> books.getAdapter().getItemCount() == 1 && texts(books).contains("长街灯火"));
            // 最新更新 clears the category
            View latest = child(tree, "最新更新");
            // Goes through the expandable list's item click with the view's position, not through
            // the row's own click handler.
            tree.performItemClick(latest, tree.getPositionForView(latest), 2);
            waitUntil(() -> books.getAdapter().getItemCount() == 9);

            page.findViewById(R.id.linear_screen1).performClick();
            choice("30-100万").performClick();
            waitUntil(() -> books.getAdapter().getItemCount() == 1 && texts(books).contains("长篇1"));
            assertEquals("30-100万", CoreTest.text(page, R.id.tv_condition1));
            // the popup closed itself after the pick: the same header opens it again
            page.findViewById(R.id.linear_screen1).performClick();
            choice("100万以上").performClick();
            waitUntil(() -> books.getAdapter().getItemCount() == 0);
            page.findViewById(R.id.linear_screen1).performClick();
            choice("全部字数").performClick();
            waitUntil(() -> books.getAdapter().getItemCount() == 9);

            page.findViewById(R.id.linear_screen2).performClick();
            choice("完结").performClick();
            // The finished filter gives 3 books and the serial filter 6, together the 9 of the
            // unfiltered list. 收费 then narrows the serial books to 3, among them 星河剑主.
            waitUntil(() -> books.getAdapter().getItemCount() == 3);
            page.findViewById(R.id.linear_screen2).performClick();
            choice("连载").performClick();
            waitUntil(() -> books.getAdapter().getItemCount() == 6);
            page.findViewById(R.id.linear_screen3).performClick();
            choice("收费").performClick();
            waitUntil(() -> books.getAdapter().getItemCount() == 3 && texts(books).contains("星河剑主"));
        } finally {
            // Removes the long book and, with it, the chapter attached to it.
            removeBooks(added);
        }
    }

    @Test
    public void searchListsMatchesKeepsHistoryAndSearchesAgainFromHistoryAndHotTags() {
        List<String> mostRead = new ArrayList<>();
        synchronized (server.state()) {
            List<ServerState.Book> books = new ArrayList<>(server.state().books);
            // Sorts a copy by book_total_reads, highest first, so the shared list's order is
            // untouched. The six top names are the hot tags expected in this order.
            books.sort((a, b) -> b.book_total_reads - a.book_total_reads);
            for (ServerState.Book b : books.subList(0, 6)) mostRead.add(b.book_name);
        }
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup hot = page.findViewById(R.id.search_hot);
        RecyclerView words = page.findViewById(R.id.search_words);
        RecyclerView results = page.findViewById(R.id.search_result);
        TextView edit = page.findViewById(R.id.search_edit);
        waitUntil(() -> hot.getChildCount() == 6);
        assertEquals(mostRead, texts(hot));

        page.findViewById(R.id.search_btn).performClick();
        // Searching with an empty box only shows a toast; the result list stays hidden.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, results.getVisibility());

        // typing suggests names; 搜索 lists the matches and keeps the keyword
        edit.setText("剑");
        waitUntil(() -> texts(words).contains("星河剑主"));
        page.findViewById(R.id.search_btn).performClick();
        waitUntil(() -> results.getAdapter().getItemCount() == 1 && texts(results).contains("星河剑主"));
        // After one search the history preference holds just the keyword.
        assertEquals("剑", PreferenceHelper.getString("search_history", ""));

        edit.setText("");
        String tag = mostRead.get(1);
        child(hot, tag).performClick();
        waitUntil(() -> View.VISIBLE == results.getVisibility() && texts(results).contains(tag));
        // Tapping a hot tag fills the search box with it as well as searching.
        assertEquals(tag, edit.getText().toString());

        edit.setText("");
        // With the box empty, the suggestion list shows the history entries plus the 清除历史记录 row.
        waitUntil(() -> texts(words).containsAll(Arrays.asList(tag, "剑", "清除历史记录")));
        child(words, "剑").performClick();
        waitUntil(() -> View.VISIBLE == results.getVisibility() && texts(results).contains("星河剑主"));
        // History is kept newline-separated, most recent first. Searching 剑 again from history
        // moves it ahead of the tag: 剑, then the tag.
        assertEquals("剑\n" + tag, PreferenceHelper.getString("search_history", ""));

        edit.setText("");
        frame();
        // The clear button sits in the tag's row, yet the whole history empties, both in the list
        // and in the preference.
        child(words, tag).findViewById(R.id.clear).performClick();
        frame();
        assertEquals(0, words.getAdapter().getItemCount());
        assertEquals("", PreferenceHelper.getString("search_history", ""));
    }
}
