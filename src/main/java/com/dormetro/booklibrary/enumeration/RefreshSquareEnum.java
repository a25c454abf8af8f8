package com.dormetro.booklibrary.enumeration;

/**
 * 更新广场的枚举类
 */
public enum RefreshSquareEnum {
    /**
     * FOLLOW below covers both follow and unfollow, so receivers cannot tell which happened.
     */
    LOGIN_SUCCESS,// 登录成功
    LOGIN_OUT, // 登出
    FOLLOW// 关注或取消关注
}
