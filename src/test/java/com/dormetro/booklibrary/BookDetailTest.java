package com.dormetro.booklibrary;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.ui.activity.BookDetailActivity;
import com.dormetro.booklibrary.util.ActivityUtil;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookDetailTest extends ServerTestBase {

    @Before
    public void drawFramesAsTheClockMoves() {
        ShadowChoreographer.setPaused(true);
    }

    /** Opens a book's detail as the app does (ActivityUtil from the home) and waits for the book. */
    static BookDetailActivity detail(MainActivity home, int bookId) {
        ActivityUtil.toBookDetailActivity(home, bookId);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        BookDetailActivity d = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        waitUntil(() -> d.bookDetailView.bean != null && !d.mChapterShowList.isEmpty());
        return d;
    }

    static String text(android.app.Activity a, int id) {
        return CoreTest.text(a, id);
    }

    @Test
    public void detailShowsTheServersBook() {
        MainActivity home = startHome(null);
        BookDetailActivity d = detail(home, 101);
        assertEquals("星河剑主", text(d, R.id.book_name));
        assertEquals("夜航船", text(d, R.id.author_name));
        assertEquals("连载", text(d, R.id.book_status));
        assertEquals("9.2", text(d, R.id.score));
        assertEquals(View.VISIBLE, d.findViewById(R.id.vip_book).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.qy_book).getVisibility());
        assertEquals("120", text(d, R.id.dashang_num));
        assertEquals("2", text(d, R.id.yuepiao_num));
        assertEquals("1", text(d, R.id.zan_num));
        assertEquals("6章", text(d, R.id.chapter_total));
        assertEquals("加书架", text(d, R.id.tv_shelf));
        List<String> tags = texts(d.findViewById(R.id.linear_lable));
        assertEquals(3, tags.size());
        assertEquals("热血", tags.get(0));
        assertEquals(View.GONE, d.findViewById(R.id.linear_xianmian).getVisibility());

        BookDetailActivity discount = detail(home, 104);
        assertEquals("8折", text(discount, R.id.book_zhekou));
        assertEquals("限时折扣", text(discount, R.id.tv_text));
        assertTrue(text(discount, R.id.book_xianmian_time).startsWith("距离结束"));

        BookDetailActivity free = detail(home, 103);
        assertEquals("限时免费", text(free, R.id.tv_text));
        assertEquals(View.VISIBLE, free.findViewById(R.id.linear_xianmian).getVisibility());
    }
}
