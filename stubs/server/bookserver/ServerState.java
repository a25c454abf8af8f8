// Stand-in for the book server (test source): the server's data, in memory, seeded from seed.json.
package bookserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the server holds. Fields are public so tests can read and change them; the server
 * runs each request while holding this object's monitor, so a test may synchronize on it too.
 */
public class ServerState {

    public Config config = new Config();
    public List<User> users = new ArrayList<>();
    public List<Book> books = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    /** book comments; a reply is a comment whose comment_parent_id is the comment it answers */
    public List<Comment> comments = new ArrayList<>();
    /** plain HTML pages served at /page/NAME */
    public Map<String, Page> pages = new LinkedHashMap<>();
    /** VIP plans that pay_*monthly sell, by product_id */
    public List<VipProduct> vip_products = new ArrayList<>();
    /** what a recharge may be: money (元) buys point (花贝) */
    public List<RechargeAmount> recharge_amounts = new ArrayList<>();
    /** orders the pay_ paths made; the payment stand-ins never pay them */
    public List<Order> orders = new ArrayList<>();
    // ---- social: square posts and their comments, system notices, message read marks ----
    /** square posts (广场), oldest first */
    public List<Square> squares = new ArrayList<>();
    /** comments on square posts; a reply names the comment it answers in comment_parent_id */
    public List<SquareComment> square_comments = new ArrayList<>();
    /** system notices (系统通知); user_id 0 is for every user */
    public List<Notice> notices = new ArrayList<>();
    /** user id -> the comment and like messages the user has seen (keys made by SocialEndpoints) */
    public Map<Integer, List<String>> seen = new LinkedHashMap<>();
    /** 花瓣 for the 1st..7th day of each week of a sign-in streak; the 7th is the gift day */
    public List<Integer> sign_rewards = new ArrayList<>();
    /** the task list; each user's progress is computed from what the user did */
    public List<Task> tasks = new ArrayList<>();
    /** uploaded files (task screenshots), served at /file/NAME */
    public List<Upload> uploads = new ArrayList<>();
    // ---- profile: the app's latest version, answered by app_Upate ----
    public AppVersion app_version = new AppVersion();
    /** Headers of the last API request, as an access log keeps them. */
    public transient com.sun.net.httpserver.Headers lastHeaders;

    /** The latest release: a version_code above the app's own is a new version. */
    public static class AppVersion {
        public int version_code;
        public String version_name;
        /** download page: a path on this server or an absolute URL */
        public String url;
        public String content;
    }

    /** App configuration answered by server_mode and server_check. */
    public static class Config {
        public ServerMode server_mode = new ServerMode();
        public ServerCheck server_check = new ServerCheck();
    }

    public static class ServerMode {
        public int mode;
        public int splash;
        public int chapter_video;
        public int video_count;
        public int chapter_after;
        public int video_content;
        public int chapter_bottom;
    }

    public static class ServerCheck {
        public int ad_type;
        /** a path on this server ("img/splash.png") or an absolute URL; empty for none */
        public String splashscreen;
        /** a path on this server ("page/splash") or an absolute URL; empty for none */
        public String splashscreen_url;
        /** 1: the festival skin */
        public int is_festival;
        // ---- person centre and the home's pop-up ----
        /** images by the app's config names (ucenter_bg, ucenter_big_bg, my_account_icon ...):
         *  a path on this server or an absolute URL */
        public Map<String, String> images = new LinkedHashMap<>();
        /** the home's pop-up; null for none */
        public Activities activities;
    }

    /** A pop-up: its image (path or URL) and the link a tap follows (web URL or "...?action=..."),
     *  and the promotion's payment page that 充值 opens while it runs. */
    public static class Activities {
        public String image;
        public String url = "";
        public String payment_url = "";
    }

    public static class Page {
        public String title;
        public String text;
    }

    /** One account. The JSON the app gets is built from it by UserEndpoints.userJson. */
    public static class User {
        public int user_id;
        /** device id the channel login matches (request header "sn") */
        public String sn;
        /** current login token; null when logged out */
        public String token;
        public String user_nickname;
        /** nonzero once the nickname has been changed */
        public int user_oldnickname;
        /** path on this server or absolute URL; empty for none */
        public String user_avatar = "";
        /** 0 unknown, 1 male, 2 female */
        public int user_gender;
        /** unix seconds; 0 unknown */
        public long user_birthday;
        public long user_qq;
        public String user_mobile = "";
        /** 花贝 (bought) and 花瓣 (given) balances */
        public int user_real_point;
        public int user_false_point;
        public int monthly_ticket;
        /** VIP kind (0 none) and its end, unix seconds; an expired VIP answers monthly_type 0 */
        public int monthly_type;
        public long end_time;
        public int user_vip_class;
        public int is_author;
        public int has_role;
        public int user_sign;
        public int sign_notice;
        /** user ids this user follows */
        public List<Integer> follows = new ArrayList<>();
        /** days signed in, "yyyy-MM-dd" */
        public List<String> signin_days = new ArrayList<>();
        /** seconds read per day, "yyyy-MM-dd" -> seconds */
        public Map<String, Integer> read_seconds = new LinkedHashMap<>();
        /** book ids on the user's shelf */
        public List<Integer> shelf = new ArrayList<>();
        /** reading history, newest last; one entry per book */
        public List<Read> history = new ArrayList<>();
        /** ids of the VIP chapters the user bought */
        public List<Integer> bought = new ArrayList<>();
    }

    /** One book read: the chapter reached and when (unix seconds). */
    public static class Read {
        public int book_id;
        public int chapter_id;
        public long time;
    }

    /** A book category of the store; sex 1 male, 2 female. */
    public static class Category {
        public int id;
        public String name;
        public int sex;
    }

    /** One book. Counts the app shows are computed from the lists (supporters, gifts, comments). */
    public static class Book {
        public int book_id;
        public String book_name;
        /** paths on this server ("img/cover.png") or absolute URLs */
        public String book_image = "";
        public String horizontal_cover = "";
        public String book_intro;
        public List<String> book_keywords = new ArrayList<>();
        public int category_id;
        /** reader group: 1 male, 2 female */
        public int sex;
        /** the user who wrote it (my works); 0 for none */
        public int author_id;
        public String author_name;
        public String author_avatar = "";
        public boolean book_finish;
        /** signed work */
        public boolean vip_flag;
        /** VIP work: its chapter_is_vip chapters are sold */
        public boolean is_vip;
        /** in the monthly package: 1 */
        public int monthly;
        /** a store pick (recommended section and the shelf's "you may like") */
        public boolean recommend;
        /** unix seconds */
        public long create_time;
        /** free for everyone until then (unix seconds); 0 for none */
        public long free_end_time;
        /** percent paid (80 = 20% off) between start_time and end_time; null for none */
        public Discount discount;
        public int book_total_reads;
        /** out of 10 */
        public float score;
        public List<Chapter> chapters = new ArrayList<>();
        /** users who liked the book */
        public List<Integer> supporters = new ArrayList<>();
        /** rewards (花贝) and monthly tickets given to the book */
        public List<Gift> gifts = new ArrayList<>();

        public Chapter chapter(int id) {
            for (Chapter c : chapters) {
                if (c.chapter_id == id) return c;
            }
            return null;
        }
    }

    public static class Discount {
        public int discount;
        public long start_time;
        public long end_time;
    }

    public static class Chapter {
        public int chapter_id;
        public String chapter_title;
        /** the chapter's text, paragraphs separated by newlines */
        public String content;
        /** 0 free, 1 sold in a VIP book */
        public int chapter_is_vip;
        /** price in 花贝 */
        public int price;
        public long last_edit_time;
    }

    /** type 0 a reward of num 花贝, type 1 num monthly tickets */
    public static class Gift {
        public int user_id;
        public int type;
        public int num;
        public long time;
    }

    /** A book comment or a reply to one. */
    public static class Comment {
        public int comment_id;
        public int comment_parent_id;
        public int book_id;
        public int chapter_id;
        public int user_id;
        public String title = "";
        public String comment_content;
        /** out of 10; 0 none */
        public float starnum;
        public boolean is_top;
        public long comment_datetime;
        /** the last reply's time, or comment_datetime */
        public long comment_replydatetime;
        public List<Integer> supporters = new ArrayList<>();
    }

    public static class VipProduct {
        /** "net.novel.reader.vip.month_N" */
        public String product_id;
        public String name;
        /** 元, "40.00" */
        public String price;
    }

    public static class RechargeAmount {
        public int money;
        public int point;
    }

    /** One payment order; method alipay, wechat or huawei; money in 元. */
    public static class Order {
        public String order_no;
        public int user_id;
        public String method;
        public String product_id;
        public String subject;
        public String money;
        public long time;
    }

    /** A square post; supporters are the users who liked it. */
    public static class Square {
        public int square_id;
        public int user_id;
        public String title;
        public String content;
        /** unix seconds */
        public long add_time;
        public List<Integer> supporters = new ArrayList<>();
    }

    public static class SquareComment {
        public int comment_id;
        public int comment_parent_id;
        public int square_id;
        public int user_id;
        public String content;
        public long add_time;
        public List<Integer> supporters = new ArrayList<>();
    }

    /** cnt_type: 0 picture/link, 2 a square post, 3 a book, 4 recharge, 5 sign-in */
    public static class Notice {
        public int id;
        public int user_id;
        public String title;
        public String content;
        public int cnt_type;
        public String img = "";
        public String link = "";
        public int book_id;
        public int square_id;
        public long add_time;
        /** users who have read it */
        public List<Integer> readers = new ArrayList<>();
    }

    /** A daily or weekly task: done after limit_num of its kind within the day or the week. */
    public static class Task {
        public int id;
        public String title;
        /** 0 daily, 1 weekly (Monday to today) */
        public int period;
        /** "sign" days signed, "read" minutes read, "comment" / "share" screenshots uploaded (type 1 / 2) */
        public String kind;
        public int limit_num;
        public int normal_reward;
        public int vip_reward;
        /** 1: a newcomer task */
        public int is_first;
    }

    /** An uploaded file. */
    public static class Upload {
        public String name;
        public int user_id;
        /** 0 头像 (user_avatar), 1 市场好评, 2 分享作品 */
        public int type;
        /** "yyyy-MM-dd" */
        public String day;
        public transient byte[] bytes;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Reads the seed file (Gson, field names as above). */
    public static ServerState load(Path seedFile) throws IOException {
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            ServerState s = new Gson().fromJson(r, ServerState.class);
            if (s == null) {
                s = new ServerState();
            }
            s.fillDefaults();
            return s;
        }
    }

    private void fillDefaults() {
        if (config == null) config = new Config();
        if (config.server_mode == null) config.server_mode = new ServerMode();
        if (config.server_check == null) config.server_check = new ServerCheck();
        if (config.server_check.images == null) config.server_check.images = new LinkedHashMap<>();
        if (app_version == null) app_version = new AppVersion();
        if (users == null) users = new ArrayList<>();
        if (pages == null) pages = new LinkedHashMap<>();
        if (books == null) books = new ArrayList<>();
        if (categories == null) categories = new ArrayList<>();
        if (comments == null) comments = new ArrayList<>();
        if (vip_products == null) vip_products = new ArrayList<>();
        if (recharge_amounts == null) recharge_amounts = new ArrayList<>();
        if (orders == null) orders = new ArrayList<>();
        if (squares == null) squares = new ArrayList<>();
        if (square_comments == null) square_comments = new ArrayList<>();
        if (notices == null) notices = new ArrayList<>();
        if (seen == null) seen = new LinkedHashMap<>();
        for (Square q : squares) {
            if (q.supporters == null) q.supporters = new ArrayList<>();
        }
        for (SquareComment c : square_comments) {
            if (c.supporters == null) c.supporters = new ArrayList<>();
        }
        for (Notice n : notices) {
            if (n.readers == null) n.readers = new ArrayList<>();
        }
        if (sign_rewards == null) sign_rewards = new ArrayList<>();
        if (tasks == null) tasks = new ArrayList<>();
        if (uploads == null) uploads = new ArrayList<>();
        for (Book b : books) {
            if (b.book_keywords == null) b.book_keywords = new ArrayList<>();
            if (b.chapters == null) b.chapters = new ArrayList<>();
            if (b.supporters == null) b.supporters = new ArrayList<>();
            if (b.gifts == null) b.gifts = new ArrayList<>();
            if (b.book_image == null) b.book_image = "";
            if (b.horizontal_cover == null) b.horizontal_cover = "";
            if (b.author_avatar == null) b.author_avatar = "";
        }
        for (Comment c : comments) {
            if (c.supporters == null) c.supporters = new ArrayList<>();
            if (c.title == null) c.title = "";
        }
        for (User u : users) {
            if (u.shelf == null) u.shelf = new ArrayList<>();
            if (u.history == null) u.history = new ArrayList<>();
            if (u.bought == null) u.bought = new ArrayList<>();
            if (u.follows == null) u.follows = new ArrayList<>();
            if (u.signin_days == null) u.signin_days = new ArrayList<>();
            if (u.read_seconds == null) u.read_seconds = new LinkedHashMap<>();
            if (u.user_avatar == null) u.user_avatar = "";
            if (u.user_mobile == null) u.user_mobile = "";
        }
    }

    /** The day the server counts as today. */
    public LocalDate today() {
        return LocalDate.now();
    }

    public User userById(int id) {
        for (User u : users) {
            if (u.user_id == id) return u;
        }
        return null;
    }

    public Book bookById(int id) {
        for (Book b : books) {
            if (b.book_id == id) return b;
        }
        return null;
    }

    public Comment commentById(int id) {
        for (Comment c : comments) {
            if (c.comment_id == id) return c;
        }
        return null;
    }

    public User userBySn(String sn) {
        if (sn == null || sn.isEmpty()) return null;
        for (User u : users) {
            if (sn.equals(u.sn)) return u;
        }
        return null;
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users) {
            if (token.equals(u.token)) return u;
        }
        return null;
    }

    /** A new account for a device seen for the first time. */
    public User newUser(String sn) {
        int id = 10000;
        for (User u : users) {
            id = Math.max(id, u.user_id);
        }
        User u = new User();
        u.user_id = id + 1;
        u.sn = sn;
        u.user_nickname = "书友" + u.user_id;
        users.add(u);
        return u;
    }

    /** Gives the user a fresh random token (the old one stops working) and returns it. */
    public String newToken(User u) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        u.token = sb.toString();
        return u.token;
    }
}
