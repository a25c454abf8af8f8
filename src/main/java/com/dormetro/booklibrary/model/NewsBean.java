/*
 * One message row covering three kinds: system notices, comments and likes. Each kind fills only
 * its own subset of fields and leaves the rest at their defaults, so display code must settle the
 * kind first and then read the matching fields. Only is_read has a setter, which lets a row be
 * marked read locally.
 */
package com.dormetro.booklibrary.model;

/**
 * 消息（系统通知、评论、点赞）
 */
public class NewsBean {

    private String title; // 通知标题
    private String content; // 内容
    /**
     * Seconds held in an int, unlike the long times in other beans; widen to long before
     * multiplying by 1000, since 1,600,000,000 * 1000 overflows int.
     */
    private int add_time; // 时间（秒）
    private int is_read; // 是否已读 1是
    /**
     * Display code branches on the listed codes; 1 is not one of them, so an unlisted value
     * matches no branch.
     */
    private int cnt_type; // 通知类型 0图片/链接 2广场 3书籍 4充值 5签到
    private String img; // 通知图片
    private String link; // 通知链接
    private int user_id; // 用户ID
    private int book_id; // 书籍ID
    private int square_id; // 帖子ID
    private int comment_id; // 评论ID
    private int comment_p_id; // 被回复的评论ID
    /**
     * Only 1 has a stated meaning, so test for equality with 1 rather than for non-zero.
     */
    private int comment_type; // 1 评论的是我的作品/帖子
    private int comment_addtime; // 评论时间（秒）
    private String comment_user_avatar; // 评论人头像
    private String comment_username; // 评论人
    private int comment_userid; // 评论人ID
    private String comment_replyusername; // 被回复人
    private String comment_book_name; // 书名
    private String author_name; // 作者
    private String comment_p_content; // 我的评论内容
    private String comment_square_title; // 帖子标题
    private int comment_squareid; // 帖子ID
    private String comment_comment_title; // 被点赞的评论内容
    private String support_user_name; // 点赞人
    /**
     * Same rule as comment_type: only 1 has a stated meaning.
     */
    private int support_type; // 1 点赞的是我的作品/帖子
    private String cmt_content; // 被点赞的书评内容

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getAdd_time() {
        return add_time;
    }

    public int getIs_read() {
        return is_read;
    }

    /**
     * The only setter here, so marking a message read locally touches no other field.
     */
    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public int getCnt_type() {
        return cnt_type;
    }

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getBook_id() {
        return book_id;
    }

    public int getSquare_id() {
        return square_id;
    }

    public int getComment_id() {
        return comment_id;
    }

    public int getComment_p_id() {
        return comment_p_id;
    }

    public int getComment_type() {
        return comment_type;
    }

    public int getComment_addtime() {
        return comment_addtime;
    }

    public String getComment_user_avatar() {
        return comment_user_avatar;
    }

    public String getComment_username() {
        return comment_username;
    }

    public int getComment_userid() {
        return comment_userid;
    }

    public String getComment_replyusername() {
        return comment_replyusername;
    }

    public String getComment_book_name() {
        return comment_book_name;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getComment_p_content() {
        return comment_p_content;
    }

    public String getComment_square_title() {
        return comment_square_title;
    }

    public int getComment_squareid() {
        return comment_squareid;
    }

    public String getComment_comment_title() {
        return comment_comment_title;
    }

    public String getSupport_user_name() {
        return support_user_name;
    }

    public int getSupport_type() {
        return support_type;
    }

    public String getCmt_content() {
        return cmt_content;
    }
}
