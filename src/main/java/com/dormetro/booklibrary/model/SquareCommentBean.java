/*
 * Read-only comment row; it is Serializable because it travels inside a serialized SquareBean,
 * where a non-serializable element would break serialization.
 */
package com.dormetro.booklibrary.model;

import java.io.Serializable;

/**
 * 帖子的一条评论（帖子详情）
 */
public class SquareCommentBean implements Serializable {

    private String user_nickname; // 评论人
    private String content; // 内容
    private long add_time; // 时间（秒）

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getContent() {
        return content;
    }

    public long getAdd_time() {
        return add_time;
    }
}
