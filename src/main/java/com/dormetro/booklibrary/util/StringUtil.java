/*
 * Emptiness check that also treats the literal text "null" as empty.
 */
package com.dormetro.booklibrary.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null、"" 和 "null" 都算空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0 || "null".equals(str);
    }
}
