/*
 * One square post, used both in lists and in the post detail. Its nested comment list must be
 * serializable too, which SquareCommentBean provides; otherwise putting the post into an Intent
 * would throw at runtime.
 */
package com.dormetro.booklibrary.model;

import java.io.Serializable;
import java.util.List;

/**
 * 广场帖子。帖子详情页把它放进 Intent（"square_bean"）带回，所以要 Serializable。
 */
public class SquareBean implements Serializable {

    private int square_id; // 帖子ID
    private String user_nickname; // 发帖人昵称
    private String user_avatar; // 发帖人头像
    private String title; // 标题
    private String content; // 内容
    private long add_time; // 发帖时间（秒）
    private int comment_count; // 评论数
    private int support_count; // 点赞数
    /**
     * Stays null unless detail data filled it, so list code must not iterate it unchecked.
     */
    private List<SquareCommentBean> comments; // 评论（帖子详情才有）

    public int getSquare_id() {
        return square_id;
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

    public String getContent() {
        return content;
    }

    public long getAdd_time() {
        return add_time;
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getSupport_count() {
        return support_count;
    }

    public List<SquareCommentBean> getComments() {
        return comments;
    }
}
