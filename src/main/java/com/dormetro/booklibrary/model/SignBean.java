/*
 * Sign-in summary with the streak, reward totals and a list of per-day states. Everything is
 * read-only; each day flag is an int where 1 means yes, so compare with 1 rather than treating it
 * as a boolean.
 */
package com.dormetro.booklibrary.model;

import java.util.List;

/**
 * 签到信息（SignInUtil 取到后通过 EventBus 发给签到页）
 */
public class SignBean {

    private int continuous_signin_days; // 连续签到天数
    private int get_reward_days; // 还差几天领奖
    private int total_reward_num; // 累计奖励
    private int today_reward_num; // 今日签到奖励
    /**
     * No initializer, so null when omitted; one entry per day in the order received.
     */
    private List<ListBean> list; // 本周每天的签到状态

    public int getContinuous_signin_days() {
        return continuous_signin_days;
    }

    public int getGet_reward_days() {
        return get_reward_days;
    }

    public int getTotal_reward_num() {
        return total_reward_num;
    }

    public int getToday_reward_num() {
        return today_reward_num;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 一天的签到状态
     */
    public static class ListBean {

        /**
         * Kept as the text received, not parsed into a date.
         */
        private String day; // 日期
        private int is_today; // 是否今天 1是
        private int is_sign; // 是否已签到 1是
        private int is_reward; // 是否有额外奖励 1是
        private int reward_num; // 奖励数

        public String getDay() {
            return day;
        }

        public int getIs_today() {
            return is_today;
        }

        public int getIs_sign() {
            return is_sign;
        }

        public int getIs_reward() {
            return is_reward;
        }

        public int getReward_num() {
            return reward_num;
        }
    }
}
