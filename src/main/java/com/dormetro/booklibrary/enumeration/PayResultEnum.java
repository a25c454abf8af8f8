/*
 * Event payload whose constant tells subscribers which payment outcome occurred.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 支付结果事件（EventBus）
 */
public enum PayResultEnum {
    OPEN_VIP_SUCCESS, // 开通会员成功
    FAILED // 支付失败
}
