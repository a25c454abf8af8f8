/*
 * Holds event id strings shared across the library; the fields are static but not final, so any
 * code can reassign them at runtime.
 */
package com.dormetro.booklibrary.constant;

public class EventId {
    public static String HUAXI_RECHARGE_BTN = "huaxi_recharge_btn";
    //触发完善资料按钮
    public static String HUAXI_PERFECT_INFORMATION = "huaxi_perfect_information";
    //关闭进度条
    public static String HUAXI_CLOSE_PROGRESSBAR = "huaxi_close_progressbar";
    //展示
    public static String HUAXI_SHOW_OFF = "huaxi_show_off";
    public static String HUAXI_SHARING_TIME_TYPE = "huaxi_sharing_time_type";

}
