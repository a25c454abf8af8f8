// Stand-in for the book server (test source): the shelf, its recommended books and the reading history.
package bookserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** addBookToShelf, book_shelfRecommend, user_readhistory, user_delReadhistory. */
public final class ShelfEndpoints {

    private ShelfEndpoints() {
    }

    static void register(BookServer server) {
        ServerState st = server.state();

        // action "add" puts the book on the user's shelf; any other action takes it off
        server.userRoute("addBookToShelf", (req, user) -> {
            ServerState.Book b = st.bookById(req.intParam("book_id", 0));
            if (b == null) {
                return Reply.fail("书籍不存在");
            }
            user.shelf.remove(Integer.valueOf(b.book_id));
            if ("add".equals(req.param("action"))) {
                user.shelf.add(b.book_id);
                return Reply.ok("加入书架成功", null);
            }
            return Reply.ok("移出书架成功", null);
        });

        // the store's picks for the reader's sex (0 any), less what is on the user's shelf
        server.route("book_shelfRecommend", (req, user) -> {
            int sex = req.intParam("sex", 0);
            List<Map<String, Object>> out = new ArrayList<>();
            for (ServerState.Book b : st.books) {
                if (b.recommend && (sex == 0 || b.sex == sex) && (user == null || !user.shelf.contains(b.book_id))) {
                    out.add(Books.bookJson(st, req, user, b));
                }
            }
            return Reply.ok(out);
        });

        // newest read first; create_time is when it was read, chapter_id the chapter reached
        server.userRoute("user_readhistory", (req, user) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (ServerState.Read r : user.history) {
                ServerState.Book b = st.bookById(r.book_id);
                if (b != null) {
                    Map<String, Object> d = Books.bookJson(st, req, user, b);
                    d.put("create_time", r.time);
                    out.add(0, d);
                }
            }
            return Reply.ok(out);
        });

        // ids: book ids joined by commas ("3,7,")
        server.userRoute("user_delReadhistory", (req, user) -> {
            List<String> ids = Arrays.asList(req.param("ids", "").split(","));
            user.history.removeIf(r -> ids.contains(String.valueOf(r.book_id)));
            return Reply.ok("删除成功", null);
        });
    }
}
