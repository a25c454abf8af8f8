/*
 * Each constant carries the text segment placed into the login request path, so changing a value
 * changes which endpoint is called.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 登录方式，值是登录接口路径的一部分
 */
public enum LoginModeEnum {
    CHANNEL_LOGIN("channel_login"), // 渠道登录
    WECHAT_LOGIN("wechat_login"), // 微信登录
    QQ_LOGIN("qq_login"), // QQ登录
    WEIBO_LOGIN("weibo_login"); // 微博登录

    private String value;

    LoginModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
