// Stand-in for the book server (test source): messages, follows and fans, square posts, my works.
package bookserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息 (system notices; comment and like messages computed from the book comments, the square
 * and the likes, with unread counts and read marks), follows and fans, the square (posts, details,
 * comments, new posts) and my novels.
 */
public final class SocialEndpoints {

    /** message kinds, as the app's message tabs number them */
    private static final int BOOK_COMMENT = 1, SQUARE_COMMENT = 2, BOOK_LIKE = 3, SQUARE_LIKE = 4;

    private SocialEndpoints() {
    }

    static void register(BookServer server) {
        ServerState st = server.state();

        // 系统通知, newest first; user_readMsg marks one read
        server.userRoute("user_getMessageList", (req, user) -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (ServerState.Notice n : notices(st, user)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("comment_id", n.id);
                m.put("title", n.title);
                m.put("content", n.content);
                m.put("add_time", n.add_time);
                m.put("is_read", n.readers.contains(user.user_id) ? 1 : 0);
                m.put("cnt_type", n.cnt_type);
                m.put("img", req.url(n.img));
                m.put("link", n.link);
                m.put("book_id", n.book_id);
                m.put("square_id", n.square_id);
                all.add(m);
            }
            return unread(st, user, Reply.ok(Books.page(all, req.intParam("page", 1), 10)));
        });
        server.userRoute("user_readMsg", (req, user) -> {
            for (ServerState.Notice n : notices(st, user)) {
                if (String.valueOf(n.id).equals(req.param("id"))) {
                    if (!n.readers.contains(user.user_id)) n.readers.add(user.user_id);
                    return unread(st, user, Reply.ok("已读", null));
                }
            }
            return Reply.fail("消息不存在");
        });
        server.userRoute("user_readAllMsg", (req, user) -> {
            for (ServerState.Notice n : notices(st, user)) {
                if (!n.readers.contains(user.user_id)) n.readers.add(user.user_id);
            }
            for (int kind = BOOK_COMMENT; kind <= SQUARE_LIKE; kind++) {
                markSeen(st, user, kind);
            }
            return unread(st, user, Reply.ok("已读", null));
        });
        // comment messages (type 2 books, 1 square) and likes (type 2 books, 1 square);
        // listing a kind marks all of it seen
        server.userRoute("user_receiveCommentList", (req, user) ->
                messageList(st, user, req, req.intParam("type", 1) == 2 ? BOOK_COMMENT : SQUARE_COMMENT));
        server.userRoute("user_receiveSupportList", (req, user) ->
                messageList(st, user, req, req.intParam("type", 1) == 2 ? BOOK_LIKE : SQUARE_LIKE));

        // fans: users who follow me; follow_status 2 when I follow them back
        server.userRoute("user_fansList", (req, user) -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (ServerState.User o : fans(st, user)) {
                all.add(fanJson(st, req, o, user.follows.contains(o.user_id) ? 2 : 0));
            }
            return Reply.ok(Books.page(all, req.intParam("page", 1), 15));
        });
        // follows, newest first: follow_status 2 when they follow me too, else 1
        server.userRoute("user_followList", (req, user) -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (int i = user.follows.size() - 1; i >= 0; i--) {
                ServerState.User o = st.userById(user.follows.get(i));
                if (o != null) all.add(fanJson(st, req, o, o.follows.contains(user.user_id) ? 2 : 1));
            }
            return Reply.ok(Books.page(all, req.intParam("page", 1), 15));
        });
        server.userRoute("user_addFollow", (req, user) -> {
            ServerState.User o = st.userById(req.intParam("user_id", 0));
            if (o == null) return Reply.fail("用户不存在");
            if (o == user) return Reply.fail("不能关注自己");
            if (!user.follows.contains(o.user_id)) user.follows.add(o.user_id);
            return Reply.ok("关注成功", null).with("follow_status", o.follows.contains(user.user_id) ? 2 : 1);
        });
        server.userRoute("user_cancelFollow", (req, user) -> {
            if (!user.follows.remove(Integer.valueOf(req.intParam("user_id", 0)))) return Reply.fail("还没有关注");
            return Reply.ok("已取消关注", null).with("follow_status", 0);
        });

        // square posts, newest first, pages from 0; type 1 only user_id's posts
        server.route("getMySquare", (req, user) -> {
            int type = req.intParam("type", 0), of = req.intParam("user_id", 0);
            List<Map<String, Object>> all = new ArrayList<>();
            for (ServerState.Square q : newestFirst(st.squares)) {
                if (type != 1 || q.user_id == of) all.add(squareJson(st, req, q, false));
            }
            return Reply.ok(Books.page(all, req.intParam("page", 0) + 1, 10));
        });
        server.route("square_detail", (req, user) -> {
            ServerState.Square q = square(st, req.intParam("square_id", 0));
            return q == null ? Reply.fail("帖子不存在") : Reply.ok(squareJson(st, req, q, true));
        });
        // a comment on a post, or (comment_id) a reply to one of its comments; answers the post
        server.userRoute("square_addcomment", (req, user) -> {
            String content = req.param("content", "").trim();
            ServerState.Square q = square(st, req.intParam("square_id", 0));
            int parent = req.intParam("comment_id", 0);
            if (content.isEmpty()) return Reply.fail("评论内容不能为空");
            if (q == null) return Reply.fail("帖子不存在");
            if (parent != 0 && (squareComment(st, parent) == null || squareComment(st, parent).square_id != q.square_id)) {
                return Reply.fail("评论不存在");
            }
            ServerState.SquareComment c = new ServerState.SquareComment();
            for (ServerState.SquareComment o : st.square_comments) {
                c.comment_id = Math.max(c.comment_id, o.comment_id);
            }
            c.comment_id++;
            c.comment_parent_id = parent;
            c.square_id = q.square_id;
            c.user_id = user.user_id;
            c.content = content;
            c.add_time = System.currentTimeMillis() / 1000;
            st.square_comments.add(c);
            return Reply.ok("评论成功", squareJson(st, req, q, true));
        });
        // a new post; only users with has_role 1 may post
        server.userRoute("square_add", (req, user) -> {
            String title = req.param("title", "").trim(), content = req.param("content", "").trim();
            if (user.has_role != 1) return Reply.fail("公测阶段，仅对作者及部分用户开放");
            if (title.isEmpty() || content.isEmpty()) return Reply.fail("标题和内容不能为空");
            return Reply.ok("发帖成功", squareJson(st, req, newSquare(st, user, title, content), false));
        });

        // my novels: the books I wrote
        server.userRoute("user_getNovelList", (req, user) -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (ServerState.Book b : st.books) {
                if (b.author_id == user.user_id) all.add(Books.bookJson(st, req, user, b));
            }
            return Reply.ok(Books.page(all, req.intParam("page", 1), 10));
        });
    }

    /** The counts the user JSON carries from the social data: unread notices and posts. */
    static void userCounts(ServerState st, ServerState.User u, Map<String, Object> d) {
        int posts = 0;
        for (ServerState.Square q : st.squares) {
            if (q.user_id == u.user_id) posts++;
        }
        d.put("user_post", posts);
        d.put("unread_msg_num", unreadNotices(st, u));
    }

    private static List<ServerState.Notice> notices(ServerState st, ServerState.User u) {
        List<ServerState.Notice> out = new ArrayList<>();
        for (ServerState.Notice n : st.notices) {
            if (n.user_id == 0 || n.user_id == u.user_id) out.add(n);
        }
        out.sort(Comparator.comparingLong((ServerState.Notice n) -> n.add_time).reversed());
        return out;
    }

    private static int unreadNotices(ServerState st, ServerState.User u) {
        int n = 0;
        for (ServerState.Notice x : notices(st, u)) {
            if (!x.readers.contains(u.user_id)) n++;
        }
        return n;
    }

    /** Adds the five unread counts next to data, as every message answer carries them. */
    private static Reply unread(ServerState st, ServerState.User u, Reply r) {
        return r.with("unread_msg_num", unreadNotices(st, u))
                .with("unread_novel_comment_num", unseen(st, u, BOOK_COMMENT))
                .with("unread_square_comment_num", unseen(st, u, SQUARE_COMMENT))
                .with("unread_novel_support_num", unseen(st, u, BOOK_LIKE))
                .with("unread_square_support_num", unseen(st, u, SQUARE_LIKE));
    }

    private static Reply messageList(ServerState st, ServerState.User u, Req req, int kind) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Msg m : messages(st, u, kind)) {
            m.json.put("comment_user_avatar", req.url((String) m.json.get("comment_user_avatar")));
            all.add(m.json);
        }
        markSeen(st, u, kind);
        return unread(st, u, Reply.ok(Books.page(all, req.intParam("page", 1), 10)));
    }

    private static List<String> seen(ServerState st, ServerState.User u) {
        return st.seen.computeIfAbsent(u.user_id, k -> new ArrayList<>());
    }

    private static void markSeen(ServerState st, ServerState.User u, int kind) {
        List<String> seen = seen(st, u);
        for (Msg m : messages(st, u, kind)) {
            if (!seen.contains(m.key)) seen.add(m.key);
        }
    }

    private static int unseen(ServerState st, ServerState.User u, int kind) {
        int n = 0;
        for (Msg m : messages(st, u, kind)) {
            if (!seen(st, u).contains(m.key)) n++;
        }
        return n;
    }

    /** One comment or like message: its seen key, time and the NewsBean JSON. */
    private static final class Msg {
        final String key;
        final long time;
        final Map<String, Object> json = new LinkedHashMap<>();

        Msg(String key, long time) {
            this.key = key;
            this.time = time;
        }
    }

    /** The messages of one kind for u, newest first, from the state as it is now. */
    private static List<Msg> messages(ServerState st, ServerState.User u, int kind) {
        List<Msg> out = new ArrayList<>();
        if (kind == BOOK_COMMENT) {
            // comments on my books and replies to my comments
            for (ServerState.Comment c : st.comments) {
                ServerState.Book b = st.bookById(c.book_id);
                ServerState.Comment p = c.comment_parent_id == 0 ? null : st.commentById(c.comment_parent_id);
                if (c.user_id == u.user_id || b == null
                        || (p == null ? b.author_id != u.user_id : p.user_id != u.user_id)) continue;
                Msg m = from(st, kind + ":" + c.comment_id, c.comment_datetime, c.user_id);
                m.json.put("user_id", c.user_id);
                m.json.put("content", c.comment_content);
                m.json.put("comment_addtime", c.comment_datetime);
                m.json.put("comment_type", p == null ? 1 : 2);
                m.json.put("comment_book_name", b.book_name);
                m.json.put("author_name", b.author_name);
                m.json.put("book_id", b.book_id);
                m.json.put("comment_p_id", p == null ? c.comment_id : p.comment_id);
                m.json.put("comment_p_content", p == null ? null : p.comment_content);
                out.add(m);
            }
        } else if (kind == SQUARE_COMMENT) {
            // comments on my posts and replies to my square comments
            for (ServerState.SquareComment c : st.square_comments) {
                ServerState.Square q = square(st, c.square_id);
                ServerState.SquareComment p = c.comment_parent_id == 0 ? null : squareComment(st, c.comment_parent_id);
                if (c.user_id == u.user_id || q == null
                        || (p == null ? q.user_id != u.user_id : p.user_id != u.user_id)) continue;
                Msg m = from(st, kind + ":" + c.comment_id, c.add_time, c.user_id);
                m.json.put("comment_username", name(st, c.user_id));
                m.json.put("comment_userid", c.user_id);
                m.json.put("content", c.content);
                m.json.put("comment_addtime", c.add_time);
                m.json.put("comment_type", p == null ? 1 : 2);
                m.json.put("comment_square_title", q.title);
                m.json.put("comment_squareid", q.square_id);
                m.json.put("comment_replyusername", u.user_nickname);
                m.json.put("author_name", name(st, q.user_id));
                m.json.put("comment_id", c.comment_id);
                m.json.put("comment_p_content", p == null ? null : p.content);
                out.add(m);
            }
        } else if (kind == BOOK_LIKE) {
            // likes on my books and on my book comments
            for (ServerState.Book b : st.books) {
                if (b.author_id != u.user_id) continue;
                for (Integer by : b.supporters) {
                    if (by == u.user_id) continue;
                    Msg m = from(st, kind + ":b" + b.book_id + ":" + by, b.create_time, by);
                    m.json.put("support_type", 1);
                    m.json.put("add_time", b.create_time);
                    m.json.put("comment_book_name", b.book_name);
                    m.json.put("book_id", b.book_id);
                    out.add(m);
                }
            }
            for (ServerState.Comment c : st.comments) {
                if (c.user_id != u.user_id) continue;
                for (Integer by : c.supporters) {
                    if (by == u.user_id) continue;
                    Msg m = from(st, kind + ":c" + c.comment_id + ":" + by, c.comment_datetime, by);
                    m.json.put("support_type", 2);
                    m.json.put("add_time", c.comment_datetime);
                    m.json.put("cmt_content", c.comment_content);
                    out.add(m);
                }
            }
        } else {
            // likes on my posts and on my square comments
            for (ServerState.Square q : st.squares) {
                if (q.user_id != u.user_id) continue;
                for (Integer by : q.supporters) {
                    if (by == u.user_id) continue;
                    Msg m = from(st, kind + ":s" + q.square_id + ":" + by, q.add_time, by);
                    m.json.put("support_type", 1);
                    m.json.put("comment_addtime", q.add_time);
                    m.json.put("comment_square_title", q.title);
                    m.json.put("square_id", q.square_id);
                    out.add(m);
                }
            }
            for (ServerState.SquareComment c : st.square_comments) {
                if (c.user_id != u.user_id) continue;
                for (Integer by : c.supporters) {
                    if (by == u.user_id) continue;
                    Msg m = from(st, kind + ":c" + c.comment_id + ":" + by, c.add_time, by);
                    m.json.put("support_type", 2);
                    m.json.put("comment_addtime", c.add_time);
                    m.json.put("comment_comment_title", c.content);
                    out.add(m);
                }
            }
        }
        out.sort(Comparator.comparingLong((Msg m) -> m.time).reversed());
        return out;
    }

    /** A message from user id, with the sender's name and avatar as the like rows read them. */
    private static Msg from(ServerState st, String key, long time, int id) {
        Msg m = new Msg(key, time);
        ServerState.User by = st.userById(id);
        m.json.put("support_user_name", name(st, id));
        m.json.put("comment_user_avatar", by == null ? "" : by.user_avatar);
        return m;
    }

    private static String name(ServerState st, int id) {
        ServerState.User u = st.userById(id);
        return u == null ? "" : u.user_nickname;
    }

    private static List<ServerState.User> fans(ServerState st, ServerState.User u) {
        List<ServerState.User> out = new ArrayList<>();
        for (ServerState.User o : st.users) {
            if (o != u && o.follows.contains(u.user_id)) out.add(o);
        }
        return out;
    }

    private static Map<String, Object> fanJson(ServerState st, Req req, ServerState.User o, int followStatus) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", o.user_id);
        m.put("avatar", req.url(o.user_avatar));
        m.put("nickname", o.user_nickname);
        m.put("fans_num", fans(st, o).size());
        m.put("follow_status", followStatus);
        return m;
    }

    /** A new square post by the user (also made from a book comment shared to the square). */
    static ServerState.Square newSquare(ServerState st, ServerState.User user, String title, String content) {
        ServerState.Square q = new ServerState.Square();
        for (ServerState.Square o : st.squares) {
            q.square_id = Math.max(q.square_id, o.square_id);
        }
        q.square_id++;
        q.user_id = user.user_id;
        q.title = title;
        q.content = content;
        q.add_time = System.currentTimeMillis() / 1000;
        st.squares.add(q);
        return q;
    }

    private static ServerState.Square square(ServerState st, int id) {
        for (ServerState.Square q : st.squares) {
            if (q.square_id == id) return q;
        }
        return null;
    }

    private static ServerState.SquareComment squareComment(ServerState st, int id) {
        for (ServerState.SquareComment c : st.square_comments) {
            if (c.comment_id == id) return c;
        }
        return null;
    }

    private static List<ServerState.Square> newestFirst(List<ServerState.Square> squares) {
        List<ServerState.Square> out = new ArrayList<>(squares);
        out.sort(Comparator.comparingLong((ServerState.Square q) -> q.add_time)
                .thenComparingInt(q -> q.square_id).reversed());
        return out;
    }

    /** The post as SquareBean reads it; with its comments (oldest first) for the details page. */
    private static Map<String, Object> squareJson(ServerState st, Req req, ServerState.Square q, boolean comments) {
        ServerState.User by = st.userById(q.user_id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("square_id", q.square_id);
        m.put("user_nickname", name(st, q.user_id));
        m.put("user_avatar", req.url(by == null ? "" : by.user_avatar));
        m.put("title", q.title);
        m.put("content", q.content);
        m.put("add_time", q.add_time);
        List<Map<String, Object>> list = new ArrayList<>();
        for (ServerState.SquareComment c : st.square_comments) {
            if (c.square_id != q.square_id) continue;
            Map<String, Object> cm = new LinkedHashMap<>();
            cm.put("user_nickname", name(st, c.user_id));
            cm.put("content", c.content);
            cm.put("add_time", c.add_time);
            list.add(cm);
        }
        m.put("comment_count", list.size());
        m.put("support_count", q.supporters.size());
        if (comments) m.put("comments", list);
        return m;
    }
}
