/*
 * Mutable reply row with setters on both fields, so replies can be built in code as well as
 * parsed.
 */
package com.dormetro.booklibrary.model;

/**
 * 评论下的一条回复
 */
public class BookRepyBean {

    private String replyUserName; // 回复人
    private String replyContent; // 回复内容

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
}
