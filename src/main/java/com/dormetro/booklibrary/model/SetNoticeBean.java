package com.dormetro.booklibrary.model;

/**
 * 设置签到提醒成功的事件（EventBus，SignActivity 接收）
 */
public class SetNoticeBean {
}
