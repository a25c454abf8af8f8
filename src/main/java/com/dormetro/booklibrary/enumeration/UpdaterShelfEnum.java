/*
 * Single-constant event enum that triggers a reload of the shelf.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 刷新书架的事件（EventBus）
 */
public enum UpdaterShelfEnum {
    UPDATE_SHELF
}
