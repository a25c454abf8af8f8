/*
 * Single-constant event enum; subscribers react to its arrival, not its contents.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 签到成功的事件（EventBus）
 */
public enum SignEnum {
    SIGN_ENUM
}
