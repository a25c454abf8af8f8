/*
 * Holds one comment as parsed from the comment list, plus a few values the UI edits locally. Only
 * the like count, reply count and management flag have setters, so a like or reply can update the
 * shown numbers without refetching.
 */
package com.dormetro.booklibrary.model;

import java.util.List;

/**
 * 书籍评论
 */
public class BookCommentBean {

    private int comment_id; // 评论ID
    private int comment_parent_id; // 父评论ID
    private int book_id; // 书籍ID
    private int chapter_id; // 引用的章节ID
    private int user_id; // 评论人ID
    private String user_nickname; // 评论人昵称
    private String user_avatar; // 评论人头像
    private String title; // 评论标题
    private String comment_content; // 评论内容
    private String section_content; // 引用的段落
    private String chapter_title; // 引用的章节名
    /**
     * Float so fractional scores survive parsing; 0 means unrated, so display code must not show
     * it as a low score.
     */
    private float starnum; // 评分（10分制），0 表示没评分
    private int type; // 内容颜色 1蓝色 2进度条色
    private boolean author_comment_flag; // 是否作者评论
    private boolean is_top; // 是否置顶
    private long comment_datetime; // 评论时间（秒）
    private long comment_replydatetime; // 最后回复时间，分页游标
    private int support_num; // 点赞数
    /**
     * An int, not a boolean: compare with 1. There is no setter, so it cannot be flipped locally
     * after liking.
     */
    private int is_support; // 是否已点赞 1是
    private int reply_count; // 回复数
    /**
     * Holds only a preview, so reply_count can exceed its size; it has no initializer and stays
     * null when absent.
     */
    private List<BookRepyBean> children; // 最新的几条回复

    public int getComment_id() {
        return comment_id;
    }

    public int getComment_parent_id() {
        return comment_parent_id;
    }

    public int getBook_id() {
        return book_id;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getComment_content() {
        return comment_content;
    }

    public String getSection_content() {
        return section_content;
    }

    public String getChapter_title() {
        return chapter_title;
    }

    public float getStarnum() {
        return starnum;
    }

    public int getType() {
        return type;
    }

    public boolean getAuthor_comment_flag() {
        return author_comment_flag;
    }

    public boolean getIs_top() {
        return is_top;
    }

    public long getComment_datetime() {
        return comment_datetime;
    }

    public long getComment_replydatetime() {
        return comment_replydatetime;
    }

    public int getSupport_num() {
        return support_num;
    }

    /**
     * Lets the UI change the shown like count after a like, without reloading the comment.
     */
    public void setSupport_num(int support_num) {
        this.support_num = support_num;
    }

    public int getIs_support() {
        return is_support;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public List<BookRepyBean> getChildren() {
        return children;
    }

    /**
     * 当前用户能否管理评论（置顶/删除）。接口把它放在列表外层（Base.has_role，int），
     * 列表页把它存到第一条评论上（setHas_role(int)），列表项读成 boolean（1 为 true）。
     */
    private int has_role;

    /**
     * Converts the stored int to a boolean: 1 gives true, and any other value, including the
     * default 0, gives false.
     */
    public boolean getHas_role() {
        return has_role == 1;
    }

    /**
     * Takes the raw int so the list-level flag can be copied unchanged onto a comment.
     */
    public void setHas_role(int has_role) {
        this.has_role = has_role;
    }
}
