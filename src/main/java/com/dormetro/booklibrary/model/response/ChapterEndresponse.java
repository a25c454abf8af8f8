/*
 * Carries the reward and monthly-ticket figures shown at a chapter's end, nested inside a chapter
 * response, with field names following the JSON keys. Every count except is_charge has a setter,
 * so balances and totals can be changed in place after loading rather than only through a new
 * request; is_charge stays as received.
 */
package com.dormetro.booklibrary.model.response;

/**
 * 章节末尾的打赏/月票信息（阅读页的打赏弹窗用）
 */
public class ChapterEndresponse {

    private boolean is_charge; // 是否收费作品
    private int user_real_point; // 用户花贝余额
    private int user_monthly_ticket; // 用户剩余月票
    private int reward_num; // 本书打赏次数
    private int monthly_ticket_num; // 本书月票数

    public boolean getIs_charge() {
        return is_charge;
    }

    public int getUser_real_point() {
        return user_real_point;
    }

    public void setUser_real_point(int user_real_point) {
        this.user_real_point = user_real_point;
    }

    public int getUser_monthly_ticket() {
        return user_monthly_ticket;
    }

    public void setUser_monthly_ticket(int user_monthly_ticket) {
        this.user_monthly_ticket = user_monthly_ticket;
    }

    public int getReward_num() {
        return reward_num;
    }

    public void setReward_num(int reward_num) {
        this.reward_num = reward_num;
    }

    public int getMonthly_ticket_num() {
        return monthly_ticket_num;
    }

    public void setMonthly_ticket_num(int monthly_ticket_num) {
        this.monthly_ticket_num = monthly_ticket_num;
    }
}
