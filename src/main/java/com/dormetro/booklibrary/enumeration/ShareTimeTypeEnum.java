/*
 * Lists the four share targets a share action can pick from.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 分享时用的枚举类
 */
public enum ShareTimeTypeEnum {
    WECHAT,
    WECHAT_CIRCLE,
    SQUARE, QQZONE
}
