// Stand-in for the book server (test source): the reader's paths — a chapter's text, buying a VIP chapter, reading time.
package bookserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * book_chapterContent (records the read in the user's history and the reading seconds; a download, download=1, is no read),
 * book_buyChapter, user_shareReadDuration.
 */
final class ReaderEndpoints {

    private ReaderEndpoints() {
    }

    static void register(BookServer server) {
        ServerState st = server.state();

        // one chapter; chapter_id 0 is the chapter the user reached last, else the first
        server.route("book_chapterContent", (req, user) -> {
            ServerState.Book b = st.bookById(req.intParam("book_id", 0));
            if (b == null || b.chapters.isEmpty()) {
                return Reply.fail("书籍不存在");
            }
            int id = req.intParam("chapter_id", 0);
            if (id == 0) {
                id = b.chapters.get(0).chapter_id;
                if (user != null) {
                    for (ServerState.Read r : user.history) {
                        if (r.book_id == b.book_id && b.chapter(r.chapter_id) != null) id = r.chapter_id;
                    }
                }
            }
            ServerState.Chapter c = b.chapter(id);
            if (c == null) {
                return Reply.fail("章节不存在");
            }
            long now = System.currentTimeMillis() / 1000;
            boolean vipReader = user != null && user.monthly_type != 0 && user.end_time > now;
            boolean readable = c.chapter_is_vip == 0 || b.free_end_time > now
                    || user != null && user.bought.contains(c.chapter_id) || vipReader && b.monthly == 1;
            boolean read = req.intParam("download", 0) == 0;
            if (read) b.book_total_reads++;
            if (user != null && read) {
                user.history.removeIf(r -> r.book_id == b.book_id);
                ServerState.Read r = new ServerState.Read();
                r.book_id = b.book_id;
                r.chapter_id = c.chapter_id;
                r.time = now;
                user.history.add(r);
                int seconds = Math.max(0, req.intParam("read_time", 0));
                user.read_seconds.merge(st.today().toString(), seconds, Integer::sum);
            }
            int i = b.chapters.indexOf(c);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("book_id", b.book_id);
            d.put("chapter_id", c.chapter_id);
            d.put("chapter_title", c.chapter_title);
            d.put("content", readable ? c.content : "");
            d.put("chapter_is_vip", c.chapter_is_vip);
            d.put("price", c.price);
            d.put("is_buy", readable ? 1 : 0);
            // 2: the monthly package opens the book's VIP chapters to VIP readers
            d.put("monthly", b.monthly == 1 ? 2 : 0);
            d.put("last_chapter", i > 0 ? b.chapters.get(i - 1).chapter_id : 0);
            d.put("next_chapter", i < b.chapters.size() - 1 ? b.chapters.get(i + 1).chapter_id : 0);
            Map<String, Object> end = new LinkedHashMap<>();
            end.put("is_charge", b.vip_flag);
            end.put("user_real_point", user == null ? 0 : user.user_real_point);
            end.put("user_monthly_ticket", user == null ? 0 : user.monthly_ticket);
            int rewards = 0;
            for (ServerState.Gift g : b.gifts) {
                if (g.type == 0) rewards++;
            }
            end.put("reward_num", rewards);
            end.put("monthly_ticket_num", Books.gifts(b, 1));
            d.put("chapter_end", end);
            return Reply.ok(d);
        });

        // buys a VIP chapter: 花瓣 (given) are spent first, then 花贝
        server.userRoute("book_buyChapter", (req, user) -> {
            ServerState.Book b = st.bookById(req.intParam("book_id", 0));
            ServerState.Chapter c = b == null ? null : b.chapter(req.intParam("chapter_id", 0));
            if (c == null) {
                return Reply.fail("章节不存在");
            }
            if (c.chapter_is_vip == 0 || user.bought.contains(c.chapter_id)) {
                return Reply.ever("已购买");
            }
            if (user.user_false_point + user.user_real_point < c.price) {
                return Reply.fail("余额不足");
            }
            int fromFalse = Math.min(user.user_false_point, c.price);
            user.user_false_point -= fromFalse;
            user.user_real_point -= c.price - fromFalse;
            user.bought.add(c.chapter_id);
            return Reply.ok("购买成功", null);
        });

        // reading time (seconds) today, this week, this month and in all; the title by the total
        server.userRoute("user_shareReadDuration", (req, user) -> {
            LocalDate today = st.today();
            LocalDate monday = today.with(DayOfWeek.MONDAY);
            int day = 0, week = 0, month = 0, total = 0;
            for (Map.Entry<String, Integer> e : user.read_seconds.entrySet()) {
                LocalDate d = LocalDate.parse(e.getKey());
                int s = e.getValue() == null ? 0 : e.getValue();
                total += s;
                if (d.equals(today)) day += s;
                if (!d.isBefore(monday) && !d.isAfter(today)) week += s;
                if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) month += s;
            }
            String title = total >= 100 * 3600 ? "书海行者" : total >= 10 * 3600 ? "阅读达人" : "阅读新秀";
            return Reply.ok(null).with("title", title)
                    .with("trophy_img_2x", "").with("trophy_img_3x", "")
                    .with("star_img_2x", "").with("star_img_3x", "")
                    .with("today_duration", day).with("current_week_duration", week)
                    .with("current_month_duration", month).with("total_duration", total);
        });
    }
}
