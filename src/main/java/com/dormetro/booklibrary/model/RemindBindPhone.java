package com.dormetro.booklibrary.model;

/*
  绑定手机事件订阅枚举类
 */
public enum RemindBindPhone {
    /**
     * This enum lives in the model package, not the enumeration package; import it from there.
     */
    WECHAT_LOGIN, // 普通微信登录
    REMIND_BIND_PHONE // 绑定手机
}
