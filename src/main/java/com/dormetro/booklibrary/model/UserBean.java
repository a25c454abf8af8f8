/*
 * Keeps the logged-in user's profile as one cached object backed by a JSON string in shared
 * preferences. getInstance() lazily restores the object from that JSON, commit() replaces the
 * cache with the calling object and writes it back, and clear() empties both. Setters change only
 * the in-memory object, so edits reach storage only when commit() is called on it; a process
 * restart before that loses them.
 */
package com.dormetro.booklibrary.model;

import android.text.TextUtils;

import com.dormetro.booklibrary.util.SharedPreferencesUtil;
import com.google.gson.Gson;

/**
 * 当前登录用户。getInstance() 返回缓存的用户，第一次从 "user_bean" 里的 JSON 读出；
 * commit() 把这个对象设为缓存并存回 "user_bean"；clear() 在退出登录时清空两者。
 */
public class UserBean {

    private static final String KEY = "user_bean";
    private static UserBean instance;

    /**
     * Never returns null: missing, empty or unparsable JSON yields a blank user whose numbers are
     * 0 and strings null, such as user_id 0.
     */
    public static synchronized UserBean getInstance() {
        if (instance == null) {
            String json = SharedPreferencesUtil.getInstance().getString(KEY);
            if (!TextUtils.isEmpty(json)) {
                try {
                    // A parse failure is caught and printed, leaving instance null so the fallback
                    // below supplies a blank user.
                    instance = new Gson().fromJson(json, UserBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Also covers Gson returning null for the JSON text "null".
            if (instance == null) {
                instance = new UserBean();
            }
        }
        return instance;
    }

    /**
     * 保存为当前用户（缓存 + 本地 JSON）
     */
    public void commit() {
        // Locks the class, the same monitor the static synchronized methods use, so commit()
        // cannot interleave with getInstance() or clear().
        synchronized (UserBean.class) {
            // Any object, even a freshly built one, becomes the shared user here.
            instance = this;
            // Serializes every instance field; Gson skips static fields by default, so KEY and
            // instance are not written.
            SharedPreferencesUtil.getInstance().putString(KEY, new Gson().toJson(this));
        }
    }

    /**
     * 清空当前用户（退出登录）
     */
    public static synchronized void clear() {
        // The next getInstance() reads the emptied string, finds it empty and returns a new blank
        // user.
        instance = null;
        SharedPreferencesUtil.getInstance().putString(KEY, "");
    }

    private int user_id; // 用户ID
    private String user_nickname; // 昵称
    private int user_oldnickname; // 0 表示还没改过昵称
    private String user_avatar; // 头像
    private int user_gender; // 性别 0未知 1男 2女
    private long user_birthday; // 生日（秒）
    /**
     * A long so large account numbers fit.
     */
    private long user_qq; // QQ，0 表示未绑定
    private String user_mobile; // 手机号
    private int user_mobile_is_bind; // 手机是否绑定 0否 1是
    private int user_real_point; // 花贝
    private int user_false_point; // 花瓣
    private int monthly_ticket; // 月票
    /**
     * user_vip_class and monthly_type are separate and can each be 0 on their own, so VIP checks
     * and membership checks read different fields.
     */
    private int user_vip_class; // VIP等级，0 表示不是VIP
    private int monthly_type; // 包月类型，0 表示不是会员
    private long end_time; // 会员到期时间（秒）
    private int user_follow; // 关注数
    private int user_fans; // 粉丝数
    private int user_post; // 帖子数
    private int unread_msg_num; // 未读系统消息数
    private int continuous_signin_days; // 连续签到天数
    private int issign; // 今天是否已签到 1是
    /**
     * sign_notice has a setter and can change locally, while user_sign is read-only, so the two
     * can disagree until the user is reloaded.
     */
    private int sign_notice; // 签到提醒 1开启
    private int user_sign; // 签到提醒的服务端状态 1开启
    /**
     * Seconds as an int; divide by 60 for minutes, so 5400 becomes 90.
     */
    private int total_duration; // 累计阅读时长（秒）
    private int today_duration; // 今日阅读时长（秒）
    private int is_author; // 是否作者 1是
    private int info_percent; // 资料完善度 0-100
    private int has_role; // 是否有发帖权限 1是

    public int getUser_id() {
        return user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public int getUser_oldnickname() {
        return user_oldnickname;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(int user_gender) {
        this.user_gender = user_gender;
    }

    public long getUser_birthday() {
        return user_birthday;
    }

    public void setUser_birthday(long user_birthday) {
        this.user_birthday = user_birthday;
    }

    public long getUser_qq() {
        return user_qq;
    }

    public void setUser_qq(long user_qq) {
        this.user_qq = user_qq;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public int getUser_mobile_is_bind() {
        return user_mobile_is_bind;
    }

    public int getUser_real_point() {
        return user_real_point;
    }

    public int getUser_false_point() {
        return user_false_point;
    }

    public int getMonthly_ticket() {
        return monthly_ticket;
    }

    public int getUser_vip_class() {
        return user_vip_class;
    }

    public int getMonthly_type() {
        return monthly_type;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getUser_follow() {
        return user_follow;
    }

    public void setUser_follow(int user_follow) {
        this.user_follow = user_follow;
    }

    public int getUser_fans() {
        return user_fans;
    }

    public void setUser_fans(int user_fans) {
        this.user_fans = user_fans;
    }

    public int getUser_post() {
        return user_post;
    }

    public int getUnread_msg_num() {
        return unread_msg_num;
    }

    public void setUnread_msg_num(int unread_msg_num) {
        this.unread_msg_num = unread_msg_num;
    }

    public int getContinuous_signin_days() {
        return continuous_signin_days;
    }

    public int getIssign() {
        return issign;
    }

    public int getSign_notice() {
        return sign_notice;
    }

    public void setSign_notice(int sign_notice) {
        this.sign_notice = sign_notice;
    }

    public int getUser_sign() {
        return user_sign;
    }

    public int getTotal_duration() {
        return total_duration;
    }

    public int getToday_duration() {
        return today_duration;
    }

    public int getIs_author() {
        return is_author;
    }

    public int getInfo_percent() {
        return info_percent;
    }

    public int getHas_role() {
        return has_role;
    }
}
