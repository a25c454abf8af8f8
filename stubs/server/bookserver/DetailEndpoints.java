// Stand-in for the book server (test source): book detail, catalogue, likes, rewards, monthly tickets, fans and guard ranks, comments and replies.
package bookserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * getBookDetail (with the top three of both ranks), getCatalog, getFansRankList, getGuardRankList,
 * book_support, book_cancelSupport, book_reward, book_giveMonthlyTicket, getBookComment,
 * getCommentReply, addComment (is_share 1 also posts it on the square), book_reply, comment_support,
 * comment_cancelSupport, comment_del, comment_setTop, comment_cancelTop, user_commentList.
 * The guard rank counts the monthly tickets each user gave the book; the fans rank lists the users
 * who have the book on their shelf, by the 花贝 they rewarded it. A book's comments are managed
 * (deleted, pinned) by its author, who gets has_role 1 with the list.
 */
public final class DetailEndpoints {

    private DetailEndpoints() {
    }

    static void register(BookServer server) {
        ServerState st = server.state();

        server.route("getBookDetail", (req, user) -> {
            ServerState.Book b = st.bookById(req.intParam("book_id", 0));
            if (b == null) return Reply.fail("书籍不存在");
            Map<String, Object> d = Books.bookJson(st, req, user, b);
            d.put("guard_rank_list", topJson(req, rank(st, b, true)));
            d.put("fans_rank_list", topJson(req, rank(st, b, false)));
            return Reply.ok(d);
        });

        server.route("getCatalog", (req, user) -> {
            ServerState.Book b = st.bookById(req.intParam("book_id", 0));
            if (b == null) return Reply.fail("书籍不存在");
            List<Map<String, Object>> out = new ArrayList<>();
            for (ServerState.Chapter c : b.chapters) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("chapter_id", c.chapter_id);
                m.put("chapter_title", c.chapter_title);
                m.put("chapter_is_vip", b.is_vip ? c.chapter_is_vip : 0);
                out.add(m);
            }
            return Reply.ok(out);
        });

        server.route("getFansRankList", (req, user) -> rankPage(st, req, false));
        server.route("getGuardRankList", (req, user) -> rankPage(st, req, true));

        server.userRoute("book_support", (req, user) -> {
            ServerState.Book b = st.bookById(req.intParam("novel_id", 0));
            if (b == null) return Reply.fail("书籍不存在");
            if (b.supporters.contains(user.user_id)) return Reply.ever("您已经赞过了");
            b.supporters.add(user.user_id);
            return Reply.ok("点赞成功", null);
        });

        server.userRoute("book_cancelSupport", (req, user) -> {
            ServerState.Book b = st.bookById(req.intParam("novel_id", 0));
            if (b == null) return Reply.fail("书籍不存在");
            if (!b.supporters.remove((Integer) user.user_id)) return Reply.ever("您还没有赞过");
            return Reply.ok("已取消点赞", null);
        });

        // a reward spends the user's 花贝
        server.userRoute("book_reward", (req, user) -> {
            ServerState.Book b = st.bookById(req.intParam("book_id", 0));
            int num = req.intParam("num", 0);
            if (b == null) return Reply.fail("书籍不存在");
            if (num <= 0) return Reply.fail("打赏数量不对");
            if (user.user_real_point < num) return Reply.fail("花贝余额不足，请先充值");
            user.user_real_point -= num;
            gift(b, user, 0, num);
            return Reply.ok("打赏成功", null);
        });

        // monthly tickets go only to signed works
        server.userRoute("book_giveMonthlyTicket", (req, user) -> {
            ServerState.Book b = st.bookById(req.intParam("book_id", 0));
            int num = req.intParam("num", 0);
            if (b == null) return Reply.fail("书籍不存在");
            if (!b.vip_flag) return Reply.fail("当前作品暂时不能被投月票");
            if (num <= 0) return Reply.fail("投票数量不对");
            if (user.monthly_ticket < num) return Reply.fail("月票不足");
            user.monthly_ticket -= num;
            gift(b, user, 1, num);
            return Reply.ok("投票成功", null);
        });

        // comment_type 1: hot (liked or answered), 0: all; pinned first, then by the last reply;
        // first_time is the last reply time of the page before (0 for the first page)
        server.route("getBookComment", (req, user) -> {
            ServerState.Book b = st.bookById(req.intParam("book_id", 0));
            if (b == null) return Reply.fail("书籍不存在");
            int chapter = req.intParam("chapter_id", 0);
            boolean hot = req.intParam("comment_type", 0) == 1;
            long first = req.longParam("first_time", 0);
            List<ServerState.Comment> all = new ArrayList<>();
            for (ServerState.Comment c : st.comments) {
                if (c.book_id != b.book_id || c.comment_parent_id != 0) continue;
                if (chapter != 0 && c.chapter_id != chapter) continue;
                if (hot && c.supporters.isEmpty() && replies(st, c).isEmpty()) continue;
                if (first > 0 && (c.is_top || c.comment_replydatetime >= first)) continue;
                all.add(c);
            }
            all.sort(Comparator.comparing((ServerState.Comment c) -> !c.is_top)
                    .thenComparing(c -> -c.comment_replydatetime).thenComparing(c -> -c.comment_id));
            List<Map<String, Object>> out = new ArrayList<>();
            for (ServerState.Comment c : Books.page(all, 1, req.intParam("pagesize", 20))) {
                out.add(commentJson(st, req, user, b, c));
            }
            return Reply.ok(out).with("has_role", canManage(user, b) ? 1 : 0);
        });

        // one comment with all its replies (the reply page)
        server.route("getCommentReply", (req, user) -> {
            ServerState.Comment c = st.commentById(req.intParam("comment_id", 0));
            if (c == null || c.comment_parent_id != 0) return Reply.fail("评论不存在");
            return Reply.ok(commentJson(st, req, user, st.bookById(c.book_id), c));
        });

        server.userRoute("addComment", (req, user) -> {
            ServerState.Book b = st.bookById(req.intParam("novel_id", 0));
            String content = req.param("content", "").trim();
            if (b == null) return Reply.fail("书籍不存在");
            if (content.isEmpty()) return Reply.fail("请输入评论内容");
            ServerState.Comment c = newComment(st, b.book_id, user, content);
            c.title = req.param("title", "").trim();
            float stars;
            try {
                stars = Float.parseFloat(req.param("score", "0"));
            } catch (NumberFormatException e) {
                stars = 0;
            }
            c.starnum = Math.max(0, Math.min(10, stars * 2));
            // 同步到广场: the comment is also posted on the square
            if (req.intParam("is_share", 0) == 1) SocialEndpoints.newSquare(st, user, c.title, content);
            return Reply.ok("评论成功", null);
        });

        // a reply answers the comment (a reply to a reply joins its comment); the answer is the
        // comment's replies, newest first
        server.userRoute("book_reply", (req, user) -> {
            ServerState.Comment parent = st.commentById(req.intParam("comment_id", 0));
            String content = req.param("content", "").trim();
            if (parent != null && parent.comment_parent_id != 0) parent = st.commentById(parent.comment_parent_id);
            if (parent == null) return Reply.fail("评论不存在");
            if (content.isEmpty()) return Reply.fail("请输入内容");
            ServerState.Comment r = newComment(st, parent.book_id, user, content);
            r.comment_parent_id = parent.comment_id;
            parent.comment_replydatetime = r.comment_datetime;
            ServerState.Book b = st.bookById(parent.book_id);
            List<Map<String, Object>> out = new ArrayList<>();
            for (ServerState.Comment c : replies(st, parent)) {
                out.add(commentJson(st, req, user, b, c));
            }
            return Reply.ok("回复成功", out);
        });

        server.userRoute("comment_support", (req, user) -> {
            ServerState.Comment c = st.commentById(req.intParam("comment_id", 0));
            if (c == null) return Reply.fail("评论不存在");
            if (c.supporters.contains(user.user_id)) return Reply.ever("您已经点过赞了");
            c.supporters.add(user.user_id);
            return Reply.ok("点赞成功", null);
        });

        server.userRoute("comment_cancelSupport", (req, user) -> {
            ServerState.Comment c = st.commentById(req.intParam("comment_id", 0));
            if (c == null) return Reply.fail("评论不存在");
            if (!c.supporters.remove((Integer) user.user_id)) return Reply.ever("您还没有点赞");
            return Reply.ok("取消点赞", null);
        });

        // the writer or the book's author deletes a comment, with its replies
        server.userRoute("comment_del", (req, user) -> {
            ServerState.Comment c = st.commentById(req.intParam("comment_id", 0));
            if (c == null) return Reply.fail("评论不存在");
            if (c.user_id != user.user_id && !canManage(user, st.bookById(c.book_id))) return Reply.fail("没有权限");
            st.comments.removeIf(o -> o == c || o.comment_parent_id == c.comment_id);
            return Reply.ok("删除成功", null);
        });

        server.userRoute("comment_setTop", (req, user) -> setTop(st, req, user, true));
        server.userRoute("comment_cancelTop", (req, user) -> setTop(st, req, user, false));

        // my comments on books, newest first, 10 a page
        server.userRoute("user_commentList", (req, user) -> {
            List<ServerState.Comment> mine = new ArrayList<>();
            for (ServerState.Comment c : st.comments) {
                if (c.user_id == user.user_id && c.comment_parent_id == 0) mine.add(c);
            }
            mine.sort(Comparator.comparing((ServerState.Comment c) -> -c.comment_datetime).thenComparing(c -> -c.comment_id));
            List<Map<String, Object>> out = new ArrayList<>();
            for (ServerState.Comment c : Books.page(mine, req.intParam("page", 1), 10)) {
                ServerState.Book b = st.bookById(c.book_id);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", c.comment_id);
                m.put("book_id", c.book_id);
                m.put("bookname", b == null ? "" : b.book_name);
                m.put("user_id", String.valueOf(user.user_id));
                m.put("user_name", user.user_nickname);
                m.put("user_avatar", req.url(user.user_avatar));
                m.put("content", c.comment_content);
                m.put("add_time", c.comment_datetime);
                m.put("reply_count", String.valueOf(replies(st, c).size()));
                m.put("support_count", c.supporters.size());
                m.put("is_support", c.supporters.contains(user.user_id) ? 1 : 0);
                out.add(m);
            }
            return Reply.ok(out);
        });
    }

    private static boolean canManage(ServerState.User user, ServerState.Book b) {
        return user != null && b != null && b.author_id == user.user_id;
    }

    private static Reply setTop(ServerState st, Req req, ServerState.User user, boolean top) {
        ServerState.Comment c = st.commentById(req.intParam("comment_id", 0));
        if (c == null) return Reply.fail("评论不存在");
        if (!canManage(user, st.bookById(c.book_id))) return Reply.fail("没有权限");
        c.is_top = top;
        return Reply.ok(top ? "置顶成功" : "已取消置顶", null);
    }

    private static void gift(ServerState.Book b, ServerState.User user, int type, int num) {
        ServerState.Gift g = new ServerState.Gift();
        g.user_id = user.user_id;
        g.type = type;
        g.num = num;
        g.time = System.currentTimeMillis() / 1000;
        b.gifts.add(g);
    }

    private static ServerState.Comment newComment(ServerState st, int bookId, ServerState.User user, String content) {
        ServerState.Comment c = new ServerState.Comment();
        for (ServerState.Comment o : st.comments) {
            c.comment_id = Math.max(c.comment_id, o.comment_id);
        }
        c.comment_id++;
        c.book_id = bookId;
        c.user_id = user.user_id;
        c.comment_content = content;
        c.comment_datetime = System.currentTimeMillis() / 1000;
        c.comment_replydatetime = c.comment_datetime;
        st.comments.add(c);
        return c;
    }

    /** A comment's replies, newest first. */
    private static List<ServerState.Comment> replies(ServerState st, ServerState.Comment c) {
        List<ServerState.Comment> out = new ArrayList<>();
        for (ServerState.Comment o : st.comments) {
            if (o.comment_parent_id == c.comment_id) out.add(0, o);
        }
        return out;
    }

    /** A comment as BookCommentBean reads it; its children are all its replies, newest first. */
    private static Map<String, Object> commentJson(ServerState st, Req req, ServerState.User user,
                                                   ServerState.Book b, ServerState.Comment c) {
        ServerState.User writer = st.userById(c.user_id);
        ServerState.Chapter chapter = b == null ? null : b.chapter(c.chapter_id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("comment_id", c.comment_id);
        m.put("comment_parent_id", c.comment_parent_id);
        m.put("book_id", c.book_id);
        m.put("chapter_id", c.chapter_id);
        m.put("user_id", c.user_id);
        m.put("user_nickname", writer == null ? "" : writer.user_nickname);
        m.put("user_avatar", writer == null ? "" : req.url(writer.user_avatar));
        m.put("title", c.title);
        m.put("comment_content", c.comment_content);
        m.put("chapter_title", chapter == null ? "" : chapter.chapter_title);
        m.put("starnum", c.starnum);
        m.put("author_comment_flag", b != null && c.user_id == b.author_id);
        m.put("is_top", c.is_top);
        m.put("comment_datetime", c.comment_datetime);
        m.put("comment_replydatetime", c.comment_replydatetime);
        m.put("support_num", c.supporters.size());
        m.put("is_support", user != null && c.supporters.contains(user.user_id) ? 1 : 0);
        List<Map<String, Object>> children = new ArrayList<>();
        for (ServerState.Comment r : replies(st, c)) {
            ServerState.User u = st.userById(r.user_id);
            Map<String, Object> child = new LinkedHashMap<>();
            child.put("replyUserName", u == null ? "" : u.user_nickname);
            child.put("replyContent", r.comment_content);
            children.add(child);
        }
        m.put("reply_count", children.size());
        m.put("children", children);
        return m;
    }

    /** Users and their totals, highest first: monthly tickets (guard) or, for users with the book on their shelf, 花贝 rewarded (fans). */
    private static List<Object[]> rank(ServerState st, ServerState.Book b, boolean guard) {
        Map<Integer, Integer> totals = new LinkedHashMap<>();
        if (!guard) {
            for (ServerState.User u : st.users) {
                if (u.shelf.contains(b.book_id)) totals.put(u.user_id, 0);
            }
        }
        for (ServerState.Gift g : b.gifts) {
            if (g.type == (guard ? 1 : 0) && (guard || totals.containsKey(g.user_id))) {
                totals.merge(g.user_id, g.num, Integer::sum);
            }
        }
        List<Object[]> out = new ArrayList<>();
        totals.forEach((id, total) -> {
            ServerState.User u = st.userById(id);
            if (u != null && (total > 0 || !guard)) out.add(new Object[]{u, total});
        });
        out.sort(Comparator.comparing((Object[] o) -> -(Integer) o[1]).thenComparing(o -> ((ServerState.User) o[0]).user_id));
        return out;
    }

    private static List<Map<String, Object>> topJson(Req req, List<Object[]> rank) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] o : rank.subList(0, Math.min(3, rank.size()))) {
            ServerState.User u = (ServerState.User) o[0];
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_avatar", req.url(u.user_avatar));
            m.put("nickname", u.user_nickname);
            m.put("total", o[1]);
            out.add(m);
        }
        return out;
    }

    private static Reply rankPage(ServerState st, Req req, boolean guard) {
        ServerState.Book b = st.bookById(req.intParam("book_id", 0));
        if (b == null) return Reply.fail("书籍不存在");
        int page = Math.max(1, req.intParam("page", 1));
        int size = req.intParam("pagesize", 20);
        List<Object[]> rank = rank(st, b, guard);
        List<Map<String, Object>> out = new ArrayList<>();
        int ranking = (page - 1) * size;
        for (Object[] o : Books.page(rank, page, size)) {
            ServerState.User u = (ServerState.User) o[0];
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", u.user_id);
            m.put("avatar", req.url(u.user_avatar));
            m.put("nickname", u.user_nickname);
            m.put("ranking", ++ranking);
            m.put("total", o[1]);
            out.add(m);
        }
        return Reply.ok(out);
    }
}
