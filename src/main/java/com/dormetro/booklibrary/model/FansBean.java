/*
 * One user entry shared by follow lists and ranking lists; ranking and total carry meaning only on
 * ranking lists.
 */
package com.dormetro.booklibrary.model;

/**
 * 粉丝/关注的人，也用于书籍的粉丝榜和守护榜
 */
public class FansBean {

    private int user_id; // 用户ID
    private String avatar; // 头像
    private String nickname; // 昵称
    private int fans_num; // 粉丝数
    /**
     * Three-state int, not a boolean, so a follow toggle must set the exact code rather than flip
     * a flag.
     */
    private int follow_status; // 关注状态 0未关注 1已关注 2互相关注
    private int ranking; // 榜单名次
    private int total; // 粉丝值/守护值

    public int getUser_id() {
        return user_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getFans_num() {
        return fans_num;
    }

    public int getFollow_status() {
        return follow_status;
    }

    /**
     * The only mutable field, so a follow or unfollow tap can update the shown state in place.
     */
    public void setFollow_status(int follow_status) {
        this.follow_status = follow_status;
    }

    public int getRanking() {
        return ranking;
    }

    public int getTotal() {
        return total;
    }
}
