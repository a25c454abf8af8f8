/*
 * Single-constant event enum that triggers a refresh after payment.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 支付完成后刷新的事件（EventBus）
 */
public enum UpdaterPayEnum {
    UPDATE_PAY_RESULT
}
