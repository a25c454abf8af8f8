/*
 * Robolectric tests cover the home screen's bookshelf and what it leads to: shelf modes and
 * management, the file chooser that scans, searches and imports local text files, and the reading
 * history. Helpers find a view by its exact text, tap the nearest ancestor with a click listener,
 * and check that the reader was started with the expected book. file() creates a file of a given
 * size, optionally registered in the media store so that scanning finds it. Each test starts with
 * the Choreographer paused and the static shelf mode reset, and checks server state, the local
 * stores and the UI together.
 */
package com.dormetro.booklibrary;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormetro.booklibrary.database.BookDb;
import com.dormetro.booklibrary.model.LocalBookBean;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.activity.BrowseRecordActivity;
import com.dormetro.booklibrary.ui.activity.FileChooserActivity;
import com.dormetro.booklibrary.ui.activity.ManageBookShelfActivity;
import com.dormetro.booklibrary.ui.fragment.BookshelfFragment;
import com.dormetro.booklibrary.util.LocalDbUtils;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;

import bookserver.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookshelfTest extends ServerTestBase {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // shelfMode is static and outlives a test; the menu test switches the mode, so it is set
        // back each time, giving the three-column grid the first test expects.
        BookshelfFragment.shelfMode = 1;
    }

    /** The view showing text, searched depth first. */
    static View find(View view, String text) {
        // Only whole-text matches count, and the first one in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row (the nearest view with a click listener) that shows text. */
    static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The reader the activity opened, by the intent ActivityUtil builds. */
    static Intent reader(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The full class name is compared here, unlike BookDetailTest.next, which matches by
        // suffix.
        assertEquals("com.dormetro.booklibrary.ui.activity.ReadActivity", intent.getComponent().getClassName());
        return intent;
    }

    static RecyclerView shelf(android.app.Activity activity, int count) {
        RecyclerView shelf = activity.findViewById(R.id.shelfRecyclerView);
        // RecyclerView's child count counts attached rows, so count must equal the books laid out
        // at once, not just the shelf's size.
        waitUntil(() -> shelf.getChildCount() == count);
        return shelf;
    }

    /** A new home on its shelf page. */
    static MainActivity home() {
        MainActivity home = startHome(null);
        // Advancing the clock 100 ms runs the home's posted work so the shelf page has started
        // loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home;
    }

    /** A new user, logged in from 我的, back on the shelf. */
    static ServerState.User newUser(MainActivity home) {
        String sn = "shelf-" + System.nanoTime();
        synchronized (server.state()) {
            server.state().newUser(sn).user_mobile = "13800000000";
        }
        // Login starts from the 我的 tab; switching back makes later lookups hit the shelf page.
        home.findViewById(R.id.tab_me).performClick();
        ServerState.User user = CoreTest.loginAs(home, sn);
        home.findViewById(R.id.tab_shelf).performClick();
        return user;
    }

    @Test
    public void shelfListsItsBooksAndYouMayLikeAndEachOpensTheReader() {
        // The file is only registered locally and, with the shelf's picks, gives five books, the
        // local one shown by its name without extension.
        String path = new File(Environment.getExternalStorageDirectory(), "本地书.txt").getPath();
        LocalDbUtils.saveLocal(path);
        MainActivity home = home();
        // a new shelf gets the recommended books
        RecyclerView shelf = shelf(home, 5);
        assertEquals(Arrays.asList("星河剑主", "长街灯火", "春日书简", "宫墙柳", "本地书"), texts(shelf));
        assertEquals(3, ((GridLayoutManager) shelf.getLayoutManager()).getSpanCount());
        RecyclerView like = home.findViewById(R.id.likeRecyclerView);
        assertEquals(3, like.getChildCount());

        tap(shelf, "长街灯火");
        assertEquals(102, reader(home).getIntExtra("book_id", 0));
        tap(shelf, "本地书");
        Intent local = reader(home);
        // Local books get a negative book_id and carry their path as the book's URL.
        assertTrue(local.getIntExtra("book_id", 0) < 0);
        assertEquals(path, ((BookDetailResponse) local.getSerializableExtra("book")).getBook_url());
        tap(like, "春日书简");
        assertEquals(105, reader(home).getIntExtra("book_id", 0));
    }

    @Test
    public void addButtonGoesToTheStoreOrImports() {
        MainActivity home = home();
        home.findViewById(R.id.addBook).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.toStore).performClick();
        // The store button switches the home pager to page 1 and dismisses the dialog.
        assertEquals(1, home.getmHomeViewPager().getCurrentItem());
        assertFalse(dialog.isShowing());

        home.findViewById(R.id.addBook).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.importBook).performClick();
        assertEquals(FileChooserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuSwitchesTheModeManagesAndScans() {
        MainActivity home = home();
        ServerState.User user = newUser(home);
        // A new user's shelf starts with four picks; putting 101 in the server copy lets the
        // delete below be seen removing it.
        RecyclerView shelf = shelf(home, 4);
        synchronized (server.state()) {
            user.shelf.add(101);
        }

        home.findViewById(R.id.moreMenu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu entry names the other mode: in grid it offers 列表模式, and taking it sets one
        // column.
        assertEquals("列表模式", text(menu, R.id.cover_layout));
        menu.getContentView().findViewById(R.id.cover_layout).performClick();
        assertEquals(1, ((GridLayoutManager) shelf.getLayoutManager()).getSpanCount());
        // the label follows the mode
        home.findViewById(R.id.moreMenu).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("网格模式", text(menu, R.id.cover_layout));
        menu.getContentView().findViewById(R.id.scan_layout).performClick();
        assertEquals(FileChooserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.moreMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.manage_layout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ManageBookShelfActivity.class.getName(), intent.getComponent().getClassName());
        ManageBookShelfActivity manage = Robolectric.buildActivity(ManageBookShelfActivity.class, intent).setup().get();
        RecyclerView books = shelf(manage, 4);
        // Tapping a row in manage mode checks its box; deleting then removes 101 on the server,
        // and both screens drop to three books.
        tap(books, "星河剑主");
        assertTrue(((CheckBox) books.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
        manage.findViewById(R.id.delText).performClick();
        waitUntil(() -> !user.shelf.contains(101));
        assertEquals(Arrays.asList("长街灯火", "春日书简", "宫墙柳"), texts(shelf(manage, 3)));
        assertEquals(Arrays.asList("长街灯火", "春日书简", "宫墙柳"), texts(shelf(home, 3)));
    }

    static String text(PopupWindow menu, int id) {
        return ((TextView) menu.getContentView().findViewById(id)).getText().toString();
    }

    /** A file of kb KB under dir of the external storage; indexed: listed in the media store as its scanner would. */
    static File file(String dir, String name, int kb, boolean indexed) throws IOException {
        // Without indexing this is the path; indexed, the media store assigns the path, and f is
        // replaced by its _data column.
        File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        if (indexed) {
            // listed in the media store as its scanner would; the store names the file
            ContentValues values = new ContentValues();
            values.put("_display_name", name);
            values.put("relative_path", dir + "/");
            values.put("mime_type", "text/plain");
            values.put("_size", kb * 1024L);
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            try (Cursor row = resolver.query(resolver.insert(MediaStore.Files.getContentUri("external"), values),
                    new String[]{"_data"}, null, null, null)) {
                row.moveToFirst();
                f = new File(row.getString(0));
            }
        }
        // mkdirs creates the folder when needed, since the media store only records the file.
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            // setLength makes a sparse file of kb × 1024 bytes, so cd.txt with 3 << 20 KB is
            // 3,145,728 KB, 3 GiB, shown as 3.0 GB, without writing that much.
            out.setLength(kb * 1024L);
        }
        return f;
    }

    static TextView label(ViewPager pager, int page, int id) {
        // The pager's children are taken by index as pages, which holds here with two pages built
        // in order.
        return (TextView) pager.getChildAt(page).findViewById(id);
    }

    @Test
    public void fileChooserScansSearchesImportsAndBrowses() throws IOException {
        // Four files are indexed under Download, c.txt under books is not; the scan counts three,
        // leaving out small.txt at 2 KB and the unindexed c.txt.
        file("Download", "ab.txt", 12, true);
        file("Download", "cd.txt", 3 << 20, true); // 3 GB, sparse
        file("Download", "small.txt", 2, true);
        File b = file("Download", "b.txt", 11, true), c = file("books", "c.txt", 10, false);
        // b.txt is saved as a local book first, so the scan marks it already on the shelf and
        // select-all skips it.
        new LocalBookBean(0, "b", b.getPath()).save();
        // Permission is granted before the activity is built so the scan can start at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        ViewPager pager = chooser.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getChildCount() == 2 && label(pager, 0, R.id.sd_file_name).getText().toString().equals("扫描到3个文件"));
        ListView scanned = pager.getChildAt(0).findViewById(R.id.listView);
        waitUntil(() -> scanned.getChildCount() == 3);
        assertTrue(texts(scanned).containsAll(Arrays.asList("ab.txt", "cd.txt", "b.txt", "已在书架")));
        assertTrue(texts(scanned).stream().anyMatch(t -> t.endsWith("大小:12.0 KB")));
        assertTrue(texts(scanned).stream().anyMatch(t -> t.endsWith("大小:3.0 GB")));

        // the search filters by the keyword, also when its first letter is deleted; it clears a selection
        tap(scanned, "cd.txt");
        // Selecting cd.txt counts one; typing "ab" clears it, and deleting its first letter leaves
        // "b", which matches ab.txt and b.txt.
        assertEquals("加入书架(1)", label(pager, 0, R.id.btn_add_file).getText().toString());
        EditText search = chooser.findViewById(R.id.searsh_edit);
        search.setText("ab");
        assertEquals("加入书架(0)", label(pager, 0, R.id.btn_add_file).getText().toString());
        assertEquals("搜索到1个文件", label(pager, 0, R.id.sd_file_name).getText().toString());
        search.getText().delete(0, 1);
        assertEquals("搜索到2个文件", label(pager, 0, R.id.sd_file_name).getText().toString());
        search.setText("");
        assertEquals("扫描到3个文件", label(pager, 0, R.id.sd_file_name).getText().toString());

        // 全选 takes what is not on the shelf yet
        chooser.findViewById(R.id.checkbox).performClick();
        TextView add = label(pager, 0, R.id.btn_add_file);
        // Select-all takes ab.txt and cd.txt but not b.txt, hence two; importing leaves three
        // local books and starts no reader, since more than one was added.
        assertEquals("加入书架(2)", add.getText().toString());
        add.performClick();
        waitUntil(() -> "导入书本成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, org.litepal.crud.DataSupport.findAll(LocalBookBean.class).size());
        assertEquals(null, shadowOf(chooser).getNextStartedActivity());

        // 目录: open the folder, pick the one file; a single book opens in the reader
        pager.setCurrentItem(1);
        ListView browsed = pager.getChildAt(1).findViewById(R.id.listView);
        // Browsing lists folders too, so c.txt, which the scan never found, is reached through its
        // folder.
        waitUntil(() -> find(browsed, "books") != null);
        tap(browsed, "books");
        waitUntil(() -> find(browsed, "c.txt") != null);
        tap(browsed, "c.txt");
        label(pager, 1, R.id.btn_add_file).performClick();
        assertEquals("已加入书架1本书", ShadowToast.getTextOfLatestToast());
        Intent read = reader(chooser);
        assertEquals(c.getPath(), ((BookDetailResponse) read.getSerializableExtra("book")).getBook_url());
        // A single imported book opens straight in the reader, again with a negative id and its
        // path as URL.
        assertTrue(read.getIntExtra("book_id", 0) < 0);
        // an interrupted permission request answers with empty arrays, taken as a refusal
        chooser.onRequestPermissionsResult(FileChooserActivity.EXTERNAL_STORAGE_REQ_CODE, new String[0], new int[0]);
        assertEquals("导入文档需要此权限，请允许", ShadowToast.getTextOfLatestToast());

        MainActivity home = home();
        // A new home lists all four local books by file name without extension.
        waitUntil(() -> find(home.findViewById(R.id.shelfRecyclerView), "c") != null);
        assertTrue(texts(home.findViewById(R.id.shelfRecyclerView)).containsAll(Arrays.asList("ab", "cd", "b", "c")));
    }

    @Test
    public void historyListsAddsToTheShelfOpensAndDeletes() {
        MainActivity home = home();
        ServerState.User user = newUser(home);
        shelf(home, 4);
        synchronized (server.state()) {
            for (int id : new int[]{103, 104, 107}) {
                // Each read's chapter is id × 100 + 2 (103 gives 10302) and its time grows with
                // id, so book 107 is newest and heads the list.
                ServerState.Read read = new ServerState.Read();
                read.book_id = id;
                read.chapter_id = id * 100 + 2;
                read.time = 1733500000L + id;
                user.history.add(read);
            }
        }
        home.findViewById(R.id.tab_me).performClick();
        home.findViewById(R.id.history_layout).performClick();
        BrowseRecordActivity history = Robolectric.buildActivity(BrowseRecordActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.uRecyclerView);
        waitUntil(() -> find(list, "北境守夜人") != null);
        assertEquals("青梅煮酒", ((TextView) list.getChildAt(0).findViewById(R.id.bookName)).getText().toString());

        tap(list, "北境守夜人");
        Intent read = reader(history);
        assertEquals(103, read.getIntExtra("book_id", 0));
        assertEquals(10302, read.getIntExtra("chapter_id", 0));

        // 加入书架: on the server, in the shelf's book store, and on the shelf page instead of the picks
        list.getChildAt(1).findViewById(R.id.addBookShelf).performClick();
        // Row 1 is book 104, the middle of the three.
        assertEquals(Arrays.asList("云端代码"), texts(shelf(home, 1)));
        assertTrue(user.shelf.contains(104));
        assertEquals(1, new BookDb(history).queryBook(104).getBook_add_shelf());
        waitUntil(() -> list.getChildAt(1).findViewById(R.id.addBookShelf).getVisibility() == View.GONE);

        // delete mode: one row, then 清空
        history.findViewById(R.id.rightIcon).performClick();
        // Row 0 is book 107; deleting it leaves two reads on the server, and clearing through the
        // dialog empties the list and shows the empty layout.
        list.getChildAt(0).findViewById(R.id.delItem).performClick();
        waitUntil(() -> user.history.size() == 2);
        assertFalse(user.history.stream().anyMatch(r -> r.book_id == 107));
        history.findViewById(R.id.right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clear).performClick();
        waitUntil(() -> user.history.isEmpty());
        waitUntil(() -> history.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
        SocialTest.refreshFails(history.findViewById(R.id.refreshLayout), history, "user_readhistory");
        SocialTest.refreshFails(history.findViewById(R.id.refreshLayout), history, null);
    }
}
