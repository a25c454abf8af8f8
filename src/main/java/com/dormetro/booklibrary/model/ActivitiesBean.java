package com.dormetro.booklibrary.model;

/**
 * 活动入口（CateBean.activities）
 */
public class ActivitiesBean {
}
