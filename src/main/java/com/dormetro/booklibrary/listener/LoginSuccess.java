/*
 * Callback the host implements to learn about login and logout inside the library.
 */
package com.dormetro.booklibrary.listener;

/**
 * 登录状态回调：state=1 登录成功，state=2 退出登录。
 */
public interface LoginSuccess {
    void loginState(int state);
}
