package com.dormetro.booklibrary.model.response;

/**
 * 书籍目录中的一章（网络书来自目录接口，本地书由 BookUtil 按章节标题切分）
 */
public class BookChapterResponse {

    private int chapter_id; // 章节ID
    private String chapter_title; // 章节名
    private int chapter_is_vip; // 收费状态，0 免费（ChapterEnum.DO_NOT_NEED_BUY）
    private long startPos; // 本地书中本章开始的位置

    public int getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(int chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getChapter_title() {
        return chapter_title;
    }

    public void setChapter_title(String chapter_title) {
        this.chapter_title = chapter_title;
    }

    public int getChapter_is_vip() {
        return chapter_is_vip;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }
}
