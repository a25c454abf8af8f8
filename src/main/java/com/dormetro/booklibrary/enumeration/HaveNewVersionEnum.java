/*
 * Marker enum posted as an event; the constant itself is the whole signal.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 检测到新版本的事件（EventBus）
 */
public enum HaveNewVersionEnum {
    HAVE_NEW_VERSION // 有新版本
}
