/*
 * Single-constant event enum; posting it carries no data beyond the signal.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 刷新消息列表的事件（EventBus）
 */
public enum RefreshNews {
    REFRESH_NEWS
}
