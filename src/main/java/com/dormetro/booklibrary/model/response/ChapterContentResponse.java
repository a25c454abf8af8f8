/*
 * Holds one chapter as returned by the chapter-content request, read through getters only; the
 * fields are filled by JSON parsing, so their snake_case names must match the server keys. The
 * same object is written with Gson as an offline copy, so renaming a field also stops chapters
 * already saved from reading back.
 */
package com.dormetro.booklibrary.model.response;

/**
 * 网络书一章的正文（阅读页用）；未购买的VIP章节 content 为空、is_buy 为 0
 */
public class ChapterContentResponse {

    private int chapter_id; // 章节ID
    private String chapter_title; // 章节名
    private String content; // 正文，段落以换行分开
    private int price; // 价格（花贝）
    private int is_buy; // 能否阅读 1是（免费、已购买、限免或包月会员）
    private int monthly; // 2 表示包月会员可读，支付弹窗里推荐开通会员
    private int last_chapter; // 上一章ID，0 没有
    private int next_chapter; // 下一章ID，0 没有
    private ChapterEndresponse chapter_end; // 章末的打赏、月票信息

    public int getChapter_id() {
        return chapter_id;
    }

    public String getChapter_title() {
        return chapter_title;
    }

    public String getContent() {
        return content;
    }

    public int getPrice() {
        return price;
    }

    public int getIs_buy() {
        return is_buy;
    }

    public int getMonthly() {
        return monthly;
    }

    public int getLast_chapter() {
        return last_chapter;
    }

    public int getNext_chapter() {
        return next_chapter;
    }

    public ChapterEndresponse getChapter_end() {
        return chapter_end;
    }
}
