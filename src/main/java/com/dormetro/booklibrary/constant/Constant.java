/*
 * Mutable static settings; BookApi rebuilds its client whenever BASE_URL changes.
 */
package com.dormetro.booklibrary.constant;

/**
 * 接口常量。
 */
public class Constant {
    public static String VERSION = "1.0";
    /** 书籍服务器地址（唯一的服务器设置） */
    public static String BASE_URL = "http://127.0.0.1:8080/";
}
