/*
 * Holds a bookshelf share response: status and code, a title, trophy and star images at 2x and 3x,
 * and four reading durations. Each getter returns its field unchanged, and the class computes or
 * validates nothing.
 */
package com.dormetro.booklibrary.model;

public class BookShelfShareBean {
    /**
     * status : success
     * code : 1
     * title : 三年恋爱两年等的时光
     * trophy_img_2x :
     * trophy_img_3x :
     * star_img_2x :
     * star_img_3x :
     * today_duration : 1155
     * current_week_duration : 1153
     * current_month_duration : 23676
     * total_duration : 2367640
     */

    private String status;
    /**
     * code is kept apart from status, and the class never checks either one, so the sample pair of
     * status success and code 1 is not tested here; callers decide what counts as success.
     */
    private int code;
    private String title;
    /**
     * Images come in 2x and 3x pairs, and the class makes no choice between them; a caller that
     * picks by screen density reads one getter and gets null if that field was never set.
     */
    private String trophy_img_2x;
    private String trophy_img_3x;
    private String star_img_2x;
    private String star_img_3x;
    /**
     * The durations are independent ints with no unit stated in code, and none is derived from
     * another; the sample total_duration of 2367640 still fits well below the int limit of
     * 2147483647.
     */
    private int today_duration;
    private int current_week_duration;
    private int current_month_duration;
    private int total_duration;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTrophy_img_2x() {
        return trophy_img_2x;
    }

    public void setTrophy_img_2x(String trophy_img_2x) {
        this.trophy_img_2x = trophy_img_2x;
    }

    public String getTrophy_img_3x() {
        return trophy_img_3x;
    }

    public void setTrophy_img_3x(String trophy_img_3x) {
        this.trophy_img_3x = trophy_img_3x;
    }

    public String getStar_img_2x() {
        return star_img_2x;
    }

    public void setStar_img_2x(String star_img_2x) {
        this.star_img_2x = star_img_2x;
    }

    public String getStar_img_3x() {
        return star_img_3x;
    }

    public void setStar_img_3x(String star_img_3x) {
        this.star_img_3x = star_img_3x;
    }

    public int getToday_duration() {
        return today_duration;
    }

    public void setToday_duration(int today_duration) {
        this.today_duration = today_duration;
    }

    public int getCurrent_week_duration() {
        return current_week_duration;
    }

    public void setCurrent_week_duration(int current_week_duration) {
        this.current_week_duration = current_week_duration;
    }

    public int getCurrent_month_duration() {
        return current_month_duration;
    }

    public void setCurrent_month_duration(int current_month_duration) {
        this.current_month_duration = current_month_duration;
    }

    public int getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(int total_duration) {
        this.total_duration = total_duration;
    }
}
