/*
 * Formats millisecond timestamps as dates, countdown parts and relative labels measured against
 * the current clock. A new SimpleDateFormat is created on every call, so no formatter instance is
 * shared between threads.
 */
package com.dormetro.booklibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。参数里的时间都是毫秒，除非另有说明
 */
public class TimeUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static String format(String pattern, long ms) {
        // The China locale fixes the formatting symbols; the time zone is still the device
        // default.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    /**
     * 今天的日期 yyyy-MM-dd（用作当天阅读时长的 key）
     */
    public static String getYearMonthDayDate() {
        return format("yyyy-MM-dd", System.currentTimeMillis());
    }

    /**
     * 毫秒 -> yyyy-MM-dd
     */
    public static String getDateToString(long ms) {
        return format("yyyy-MM-dd", ms);
    }

    /**
     * 毫秒 -> yyyy-MM-dd HH:mm（阅读记录时间、本地文件修改时间）
     */
    public static String getTime(long ms) {
        return format("yyyy-MM-dd HH:mm", ms);
    }

    /**
     * "2000-1-5" -> 当天零点的秒数字符串；解析失败返回 "0"
     */
    public static String getStringToDate(String date) {
        try {
            // The single-letter M and d accept both "2000-1-5" and "2000-01-05"; the result is
            // local midnight in whole seconds.
            Date d = new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(date);
            return String.valueOf(d.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * 倒计时剩余毫秒里的分钟部分，两位
     */
    public static String getDateMinute(long ms) {
        // For example 125,000 ms is 2 minutes 5 seconds, giving "02" here and "05" from
        // getDateSecond; whole hours are removed by the modulo.
        return twoDigits((ms / MINUTE) % 60);
    }

    /**
     * 倒计时剩余毫秒里的秒部分，两位
     */
    public static String getDateSecond(long ms) {
        return twoDigits((ms / 1000) % 60);
    }

    private static String twoDigits(long n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /**
     * 相对时间：刚刚 / N分钟前 / N小时前 / N天前（一周内）/ 今年的 MM-dd / 更早的 yyyy-MM-dd
     */
    public static String getTimeFormatText(long ms) {
        long now = System.currentTimeMillis();
        long diff = now - ms;
        // The thresholds are checked in rising order, and integer division truncates: a time 90
        // minutes old fails the hour test and shows 1小时前.
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        // Beyond a week the calendar year picks the format: a date in the current year drops the
        // year.
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return format("MM-dd", ms);
        }
        return format("yyyy-MM-dd", ms);
    }
}
