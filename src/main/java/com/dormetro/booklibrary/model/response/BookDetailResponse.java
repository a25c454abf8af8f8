/*
 * Carries one book's data for every screen that shows books, from detail pages to shelf and
 * history lists, so most fields are filled only by some responses and keep their defaults
 * otherwise. The class and every nested type implement Serializable so a whole book, including its
 * chapter, rank and discount lists, can go into an Intent. Local files reuse this type with a
 * negative book_id and the file path in book_url, and the setters let such entries be built in
 * code.
 */
package com.dormetro.booklibrary.model.response;

import com.dormetro.booklibrary.model.ChoiceBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 书籍详情（详情页、书城、书架、阅读记录等列表共用）
 */
public class BookDetailResponse implements Serializable {

    /**
     * 是否已加入书架 1是。详情页直接读这个字段放进 Intent，所以是 public。
     */
    public int is_collect;
    /**
     * The sign separates device files from online books (id < 0 means local), so new local IDs
     * must stay below zero.
     */
    private int book_id; // 书籍ID，本地书为负数
    private int chapter_id; // 阅读到的章节ID
    private String book_name; // 书名
    private String book_image; // 封面
    private String horizontal_cover; // 横版封面（轮播图）
    private String book_intro; // 简介
    /**
     * For local books this holds a file path rather than a URL, so code opening it must branch on
     * the book kind.
     */
    private String book_url; // 链接，本地书为文件路径
    private String book_share_url; // 分享链接
    private List<String> book_keywords; // 标签
    private List<ChoiceBean.BookCategoryBean> book_category; // 分类
    private String author_name; // 作者
    private String author_avatar; // 作者头像
    private String last_update_chapter_title; // 最新章节名
    private long create_time; // 创建/阅读时间（秒）
    /**
     * Server clock in seconds, the same unit as free_end_time and the discount times, so they can
     * be compared directly.
     */
    private long current_time; // 服务器当前时间（秒）
    /**
     * Two separate finish flags with their own getters; neither is derived from the other.
     */
    private boolean book_finish; // 是否完结
    private boolean book_finish_flag; // 是否完本
    private int book_chapter_total; // 章节数
    private int book_content_byte; // 字数
    private int book_total_reads; // 阅读次数
    private int read_num; // 阅读数
    private int collect_num; // 收藏数
    /**
     * Text, unlike the other int counts, so it cannot be added to without parsing.
     */
    private String comment_num; // 评论数（文本）
    private int total_comment_num; // 评分人数
    private int total_reward_num; // 打赏数
    private int total_month_ticket_num; // 月票数
    private int total_support_num; // 点赞数
    /**
     * Out of 10 as a float; halving gives a five-star value, so 8.6 becomes 4.3.
     */
    private float score; // 评分（10分制）
    private int is_support; // 是否已点赞 1是
    private boolean vip_flag; // 是否签约作品
    private boolean is_vip; // 是否VIP作品
    private int monthly; // 包月 1是
    private boolean free_limit; // 是否限时免费
    private long free_end_time; // 限免结束时间（秒）
    private DiscountBean discount; // 折扣，没有时为null
    /**
     * Int flag compared with BookEnum.ADD_SHELF (1); it is separate from is_collect, and this
     * class does not keep the two in sync.
     */
    private int book_add_shelf; // 是否在书架 1是
    private int is_recommend_book; // 是否推荐书 0自己加的
    /**
     * Both chapter lists share one element shape, since LastThreeChapterBean adds nothing to
     * FirstThreeChapterBean.
     */
    private List<FirstThreeChapterBean> first_three_chapter; // 前三章
    private List<LastThreeChapterBean> last_three_chapter; // 最新三章
    private List<GuardRankListBean> guard_rank_list; // 守护榜
    private List<FansRankListBean> fans_rank_list; // 粉丝榜

    /**
     * Exposes the public int as a boolean: only 1 gives true.
     */
    public boolean getIs_collect() {
        return is_collect == 1;
    }

    /**
     * Takes the raw int so a shelf toggle can write 0 or 1 back.
     */
    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getBook_image() {
        return book_image;
    }

    public void setBook_image(String book_image) {
        this.book_image = book_image;
    }

    public String getHorizontal_cover() {
        return horizontal_cover;
    }

    public String getBook_intro() {
        return book_intro;
    }

    public void setBook_intro(String book_intro) {
        this.book_intro = book_intro;
    }

    public String getBook_url() {
        return book_url;
    }

    public void setBook_url(String book_url) {
        this.book_url = book_url;
    }

    public String getBook_share_url() {
        return book_share_url;
    }

    public void setBook_share_url(String book_share_url) {
        this.book_share_url = book_share_url;
    }

    public List<String> getBook_keywords() {
        return book_keywords;
    }

    public List<ChoiceBean.BookCategoryBean> getBook_category() {
        return book_category;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getAuthor_avatar() {
        return author_avatar;
    }

    public String getLast_update_chapter_title() {
        return last_update_chapter_title;
    }

    public void setLast_update_chapter_title(String last_update_chapter_title) {
        this.last_update_chapter_title = last_update_chapter_title;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getCurrent_time() {
        return current_time;
    }

    public boolean getBook_finish() {
        return book_finish;
    }

    public boolean getBook_finish_flag() {
        return book_finish_flag;
    }

    public int getBook_chapter_total() {
        return book_chapter_total;
    }

    public int getBook_content_byte() {
        return book_content_byte;
    }

    public int getBook_total_reads() {
        return book_total_reads;
    }

    public int getRead_num() {
        return read_num;
    }

    public void setRead_num(int read_num) {
        this.read_num = read_num;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(int collect_num) {
        this.collect_num = collect_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public int getTotal_comment_num() {
        return total_comment_num;
    }

    public int getTotal_reward_num() {
        return total_reward_num;
    }

    public int getTotal_month_ticket_num() {
        return total_month_ticket_num;
    }

    public int getTotal_support_num() {
        return total_support_num;
    }

    public float getScore() {
        return score;
    }

    public int getIs_support() {
        return is_support;
    }

    public boolean getVip_flag() {
        return vip_flag;
    }

    public boolean getIs_vip() {
        return is_vip;
    }

    public int getMonthly() {
        return monthly;
    }

    public boolean getFree_limit() {
        return free_limit;
    }

    public long getFree_end_time() {
        return free_end_time;
    }

    public DiscountBean getDiscount() {
        return discount;
    }

    public int getBook_add_shelf() {
        return book_add_shelf;
    }

    public void setBook_add_shelf(int book_add_shelf) {
        this.book_add_shelf = book_add_shelf;
    }

    public int getIs_recommend_book() {
        return is_recommend_book;
    }

    public List<FirstThreeChapterBean> getFirst_three_chapter() {
        return first_three_chapter;
    }

    public List<LastThreeChapterBean> getLast_three_chapter() {
        return last_three_chapter;
    }

    public List<GuardRankListBean> getGuard_rank_list() {
        return guard_rank_list;
    }

    public List<FansRankListBean> getFans_rank_list() {
        return fans_rank_list;
    }

    /**
     * 折扣
     */
    public static class DiscountBean implements Serializable {

        /**
         * Percentage of the full price: 80 means paying 80%, so a price of 100 becomes 100 * 80 /
         * 100 = 80.
         */
        private int discount; // 折扣，80 表示 8 折
        /**
         * A start time of 0 means no active discount even when this object is present, so check
         * both for null and this value.
         */
        private long start_time; // 开始时间（秒），0 表示没有折扣
        /**
         * Seconds, like start_time; the two bound the discount window.
         */
        private long end_time; // 结束时间（秒）

        public int getDiscount() {
            return discount;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }
    }

    /**
     * 前三章
     */
    public static class FirstThreeChapterBean implements Serializable {

        private String chapter_title; // 章节名
        private long last_edit_time; // 更新时间（秒）
        /**
         * Gson reads the key chapter_idX or, failing that, chapter_id, and writes chapter_idX when
         * serializing.
         */
        @SerializedName(value = "chapter_idX", alternate = {"chapter_id"})
        private int chapter_idX; // 章节ID

        public String getChapter_title() {
            return chapter_title;
        }

        public long getLast_edit_time() {
            return last_edit_time;
        }

        public int getChapter_idX() {
            return chapter_idX;
        }
    }

    /**
     * 最新三章
     */
    public static class LastThreeChapterBean extends FirstThreeChapterBean {
    }

    /**
     * 守护榜
     */
    public static class GuardRankListBean implements Serializable {

        private String user_avatar; // 头像
        private String nickname; // 昵称
        /**
         * One field serves both ranks: the guard value on the guard list and the fan value on the
         * fan list, since FansRankListBean only inherits it.
         */
        private int total; // 守护值/粉丝值

        public String getUser_avatar() {
            return user_avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public int getTotal() {
            return total;
        }
    }

    /**
     * 粉丝榜
     */
    public static class FansRankListBean extends GuardRankListBean {
    }
}
