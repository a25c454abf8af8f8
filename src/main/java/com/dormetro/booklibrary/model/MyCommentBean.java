/*
 * One comment from the user's own comment list. The like count and like flag have setters so a
 * like tap can update the row in place; the rest is read-only.
 */
package com.dormetro.booklibrary.model;

/**
 * 我的书评
 */
public class MyCommentBean {

    private int id; // 评论ID
    private int book_id; // 书籍ID
    private String bookname; // 书名
    /**
     * Held as text, unlike the int user IDs in other beans, so compare it as a string.
     */
    private String user_id; // 用户ID（文本）
    private String user_name; // 昵称
    private String user_avatar; // 头像
    private String content; // 内容
    private long add_time; // 发表时间（秒）
    /**
     * Also text, so any arithmetic on it needs parsing first.
     */
    private String reply_count; // 回复数（文本）
    private int support_count; // 点赞数
    private int is_support; // 是否已点赞 1是

    public int getId() {
        return id;
    }

    public int getBook_id() {
        return book_id;
    }

    public String getBookname() {
        return bookname;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getContent() {
        return content;
    }

    public long getAdd_time() {
        return add_time;
    }

    public String getReply_count() {
        return reply_count;
    }

    public int getSupport_count() {
        return support_count;
    }

    public void setSupport_count(int support_count) {
        this.support_count = support_count;
    }

    public int getIs_support() {
        return is_support;
    }

    /**
     * Set together with support_count so the flag and the count stay in step.
     */
    public void setIs_support(int is_support) {
        this.is_support = is_support;
    }
}
