package com.dormetro.booklibrary.model;

/**
 * 书籍守护榜的一项。和粉丝榜同一接口格式，所以直接沿用 FansBean 的字段。
 */
public class GuardBean extends FansBean {
}
