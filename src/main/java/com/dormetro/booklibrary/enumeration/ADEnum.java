/*
 * Lists three ad events: a video-finished callback, and an after-chapter reward video being shown
 * or closed.
 */
package com.dormetro.booklibrary.enumeration;

public enum ADEnum {
    VIDEO_CALLBACK, // 视频广告播放完后的回调
    CHAPTER_AFTER_SHOW, // 章节后激励视频展示
    CHAPTER_AFTER_GONE // 章节后激励视频关闭
}
