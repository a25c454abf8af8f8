/*
 * Event payload letting subscribers tell a profile refresh apart from a logout.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 用户信息变化的事件（EventBus）
 */
public enum UpDataUserInfoEnum {
    UP_DATA_USER_INFO, // 用户信息已更新
    LOGIN_OUT // 已退出登录
}
