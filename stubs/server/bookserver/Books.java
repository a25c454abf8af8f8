// Stand-in for the book server (test source): the book JSON every book list answers with, and paging.
package bookserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builds the app's BookDetailResponse JSON from a book and the asking user; pages lists. */
public final class Books {

    private Books() {
    }

    /** One page (1-based) of a list. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Sum of a book's gifts of one type (0 花贝 rewards, 1 monthly tickets). */
    public static int gifts(ServerState.Book b, int type) {
        int n = 0;
        for (ServerState.Gift g : b.gifts) {
            if (g.type == type) n += g.num;
        }
        return n;
    }

    /** The book as BookDetailResponse reads it; user may be null. */
    public static Map<String, Object> bookJson(ServerState st, Req req, ServerState.User user, ServerState.Book b) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("book_id", b.book_id);
        d.put("book_name", b.book_name);
        d.put("book_image", req.url(b.book_image));
        d.put("horizontal_cover", req.url(b.horizontal_cover));
        d.put("book_intro", b.book_intro);
        d.put("book_url", req.url("page/book" + b.book_id));
        d.put("book_share_url", req.url("page/book" + b.book_id));
        d.put("book_keywords", b.book_keywords);
        List<Map<String, Object>> cats = new ArrayList<>();
        for (ServerState.Category c : st.categories) {
            if (c.id == b.category_id) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("class_name", c.name);
                cats.add(m);
            }
        }
        d.put("book_category", cats);
        d.put("author_name", b.author_name);
        d.put("author_avatar", req.url(b.author_avatar));
        ServerState.Chapter last = b.chapters.isEmpty() ? null : b.chapters.get(b.chapters.size() - 1);
        d.put("last_update_chapter_title", last == null ? "" : last.chapter_title);
        d.put("create_time", b.create_time);
        d.put("current_time", now);
        d.put("book_finish", b.book_finish);
        d.put("book_finish_flag", b.book_finish);
        d.put("book_chapter_total", b.chapters.size());
        int words = 0;
        for (ServerState.Chapter c : b.chapters) {
            words += c.content == null ? 0 : c.content.length();
        }
        d.put("book_content_byte", words);
        d.put("book_total_reads", b.book_total_reads);
        d.put("read_num", b.book_total_reads);
        int onShelf = 0;
        for (ServerState.User u : st.users) {
            if (u.shelf.contains(b.book_id)) onShelf++;
        }
        d.put("collect_num", onShelf);
        int comments = 0, scored = 0;
        for (ServerState.Comment c : st.comments) {
            if (c.book_id == b.book_id && c.comment_parent_id == 0) {
                comments++;
                if (c.starnum > 0) scored++;
            }
        }
        d.put("comment_num", String.valueOf(comments));
        d.put("total_comment_num", scored);
        d.put("total_reward_num", gifts(b, 0));
        d.put("total_month_ticket_num", gifts(b, 1));
        d.put("total_support_num", b.supporters.size());
        d.put("score", b.score);
        d.put("is_support", user != null && b.supporters.contains(user.user_id) ? 1 : 0);
        d.put("vip_flag", b.vip_flag);
        d.put("is_vip", b.is_vip);
        d.put("monthly", b.monthly);
        d.put("free_limit", b.free_end_time > now);
        d.put("free_end_time", b.free_end_time);
        d.put("discount", b.discount);
        boolean shelf = user != null && user.shelf.contains(b.book_id);
        d.put("book_add_shelf", shelf ? 1 : 0);
        d.put("is_collect", shelf ? 1 : 0);
        d.put("is_recommend_book", b.recommend ? 1 : 0);
        int reached = 0;
        if (user != null) {
            for (ServerState.Read r : user.history) {
                if (r.book_id == b.book_id) reached = r.chapter_id;
            }
        }
        d.put("chapter_id", reached);
        List<Map<String, Object>> first = new ArrayList<>();
        for (ServerState.Chapter c : b.chapters.subList(0, Math.min(3, b.chapters.size()))) {
            first.add(chapterJson(c));
        }
        d.put("first_three_chapter", first);
        List<Map<String, Object>> lastThree = new ArrayList<>();
        for (ServerState.Chapter c : b.chapters.subList(Math.max(0, b.chapters.size() - 3), b.chapters.size())) {
            lastThree.add(chapterJson(c));
        }
        d.put("last_three_chapter", lastThree);
        return d;
    }

    private static Map<String, Object> chapterJson(ServerState.Chapter c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("chapter_title", c.chapter_title);
        m.put("last_edit_time", c.last_edit_time);
        m.put("chapter_id", c.chapter_id);
        return m;
    }
}
