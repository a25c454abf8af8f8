// Stand-in for the book server (test source): the book store's sections, categories and search.
package bookserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Store sections (book_recommand, book_finish, book_freenew, book_news, book_widget), the quick
 * news, the category tree and filtered list, and search, all computed from the books. "sex" 1 or
 * 2 keeps that reader group's books, 0 keeps all; "count" is the page size (default 10).
 */
final class StoreEndpoints {

    private StoreEndpoints() {
    }

    private static final Comparator<ServerState.Book> NEWEST =
            Comparator.comparingLong((ServerState.Book b) -> b.create_time).reversed();
    private static final Comparator<ServerState.Book> MOST_READ =
            Comparator.comparingInt((ServerState.Book b) -> b.book_total_reads).reversed();

    static void register(BookServer server) {
        ServerState st = server.state();

        server.route("book_recommand", (req, user) -> section(st, req, user, b -> b.recommend, MOST_READ));
        server.route("book_finish", (req, user) -> section(st, req, user, b -> b.book_finish, MOST_READ));
        server.route("book_freenew", (req, user) -> section(st, req, user, b -> b.free_end_time > now(), NEWEST));
        server.route("book_news", (req, user) -> section(st, req, user, b -> true, NEWEST));

        // widget sections: 10 ongoing by reads, 11 by score, 12 VIP works, 13 monthly package
        server.route("book_widget", (req, user) -> {
            switch (req.intParam("type", 0)) {
                case 10:
                    return section(st, req, user, b -> !b.book_finish, MOST_READ);
                case 11:
                    return section(st, req, user, b -> true, Comparator.comparingDouble((ServerState.Book b) -> b.score).reversed());
                case 12:
                    return section(st, req, user, b -> b.is_vip, MOST_READ);
                case 13:
                    return section(st, req, user, b -> b.monthly == 1, MOST_READ);
                default:
                    return Reply.fail("没有这个栏目");
            }
        });

        // quick news: the latest chapters, newest first
        server.route("book_newsReport", (req, user) -> {
            List<ServerState.Book> books = new ArrayList<>(st.books);
            books.removeIf(b -> b.chapters.isEmpty());
            books.sort(Comparator.comparingLong((ServerState.Book b) -> last(b).last_edit_time).reversed());
            List<Map<String, Object>> out = new ArrayList<>();
            for (ServerState.Book b : Books.page(books, 1, 5)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("title", "《" + b.book_name + "》更新至 " + last(b).chapter_title);
                out.add(m);
            }
            return Reply.ok(out);
        });

        server.route("book_getCateList", (req, user) -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("male", categories(st, 1));
            d.put("female", categories(st, 2));
            return Reply.ok(d);
        });

        // category (0 all), size_range (1 under 300k words, 2 300k-1M, 3 over 1M), novel_status
        // (1 ongoing, 2 finished), other (1 free, 2 paid); latest update first
        server.route("book_getBookList", (req, user) -> {
            int category = req.intParam("category_id", 0);
            int size = req.intParam("size_range", 0);
            int status = req.intParam("novel_status", 0);
            int other = req.intParam("other", 0);
            List<ServerState.Book> books = new ArrayList<>();
            for (ServerState.Book b : st.books) {
                int words = words(b);
                if ((category == 0 || b.category_id == category)
                        && (size == 0 || size == 1 && words < 300000 || size == 2 && words >= 300000 && words < 1000000 || size == 3 && words >= 1000000)
                        && (status == 0 || b.book_finish == (status == 2))
                        && (other == 0 || b.is_vip == (other == 2))) {
                    books.add(b);
                }
            }
            books.sort(Comparator.comparingLong((ServerState.Book b) -> b.chapters.isEmpty() ? b.create_time : last(b).last_edit_time).reversed());
            return list(st, req, user, books);
        });

        // a keyword in the name, the author or the tags; most read first
        server.route("book_search", (req, user) -> {
            String word = req.param("keyword", "").trim();
            if (word.isEmpty()) {
                return Reply.fail("请输入搜索内容");
            }
            return section(st, req, user, b -> b.book_name.contains(word) || b.author_name.contains(word)
                    || b.book_keywords.contains(word), MOST_READ);
        });

        // hot searches: the names of the most read books
        server.route("book_hotSearch", (req, user) -> {
            List<ServerState.Book> books = new ArrayList<>(st.books);
            books.sort(MOST_READ);
            List<String> names = new ArrayList<>();
            for (ServerState.Book b : Books.page(books, 1, 6)) {
                names.add(b.book_name);
            }
            return Reply.ok(names);
        });
    }

    private static Reply section(ServerState st, Req req, ServerState.User user, Predicate<ServerState.Book> keep,
                                 Comparator<ServerState.Book> order) {
        int sex = req.intParam("sex", 0);
        List<ServerState.Book> books = new ArrayList<>();
        for (ServerState.Book b : st.books) {
            if ((sex == 0 || b.sex == sex) && keep.test(b)) books.add(b);
        }
        books.sort(order);
        return list(st, req, user, books);
    }

    private static Reply list(ServerState st, Req req, ServerState.User user, List<ServerState.Book> books) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (ServerState.Book b : Books.page(books, req.intParam("page", 1), req.intParam("count", 10))) {
            out.add(Books.bookJson(st, req, user, b));
        }
        return Reply.ok(out);
    }

    private static List<Map<String, Object>> categories(ServerState st, int sex) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (ServerState.Category c : st.categories) {
            if (c.sex == sex) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", c.id);
                m.put("name", c.name);
                out.add(m);
            }
        }
        return out;
    }

    private static ServerState.Chapter last(ServerState.Book b) {
        return b.chapters.get(b.chapters.size() - 1);
    }

    private static int words(ServerState.Book b) {
        int n = 0;
        for (ServerState.Chapter c : b.chapters) {
            n += c.content == null ? 0 : c.content.length();
        }
        return n;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
