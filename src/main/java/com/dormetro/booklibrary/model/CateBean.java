/*
 * Holds app-wide display settings in one object: an ad type code, paired normal and big image
 * strings for the bottom bar and each personal-menu entry, the splash page image and link, shelf
 * and user-center backgrounds, a festival flag, pay and activity entry data, a top menu with store
 * and chosen lists, and store tab bar entries. Every accessor reads or writes its field directly,
 * with no checks, defaults or fallbacks, so an unset string is null and an unset int is 0.
 */
package com.dormetro.booklibrary.model;

import java.util.List;

public class CateBean {

    /**
     * The existing comment names codes 0 and 1, but the setter accepts any int, so a value such as
     * 2 is stored as is and callers must handle it.
     */
    private int ad_type; // 0ADX 1优玩
    /**
     * Per the comments, app_bottom_bg is shown normally and app_bottom_big_bg when clicked; they
     * are separate fields, so a null in one is never filled from the other.
     */
    private String app_bottom_bg; //底部正常显示
    private String app_bottom_big_bg; //底部被点击显示
    private String my_account_icon; //我的
    /**
     * Most menu entries follow the same pattern of an _icon field and a _big_icon field; a screen
     * that shows the big form reads the second getter and gets null when only the first was set.
     */
    private String my_account_big_icon;
    private String monthly_ticket_icon; //月票
    private String monthly_ticket_big_icon;
    private String message_icon; // 消息---选中
    private String message_big_icon; // 消息---未选中
    private String read_history_icon; // 阅读记录
    private String read_history_big_icon;
    private String setting_icon; // 设置
    private String setting_big_icon;
    private String my_novel_icon; //我的小说
    private String my_novel_big_icon;
    private String help_icon; //帮助反馈
    private String help_big_icon;
    /**
     * splashscreen and splashscreen_url are independent, so a splash image may be set without a
     * page link or the other way round, and the getter for the unset one returns null.
     */
    private String splashscreen; // 启动页背景
    private String splashscreen_url; // 启动页H5
    /**
     * hello_messages is a single string, not a list; splitting it into several greetings is left
     * to the caller.
     */
    private String hello_messages;
    /**
     * The shelf and user-center backgrounds also come as normal and big pairs, each with its own
     * getter and setter.
     */
    private String shelf_bg;
    private String ucenter_bg;
    private String shelf_big_bg;
    private String ucenter_big_bg;
    /**
     * is_festival is an int flag that defaults to 0; its setter sits further down the class, after
     * the guild accessors, not next to its getter.
     */
    private int is_festival; //节日检测
    private String novel_comment_icon; // 评论
    private String novel_comment_big_icon;
    private String guild_icon; // 公会
    private String guild_big_icon;
    private String my_join_guild_icon; // 我加入的公会
    private String my_join_guild_big_icon;
    private String guild_members_icon; // 公会正式成员
    private String guild_members_big_icon;
    /**
     * pay, activities and top_menu are nested objects stored by reference; when absent they are
     * null, so reading a member through them needs a null check first.
     */
    private Pay pay; // 微信支付宝支付状态
    private ActivitiesBean activities; // 活动入口
    private Top_menu top_menu;
    /**
     * new_tabbar holds the store tab entries in list order; an empty list and a null list are
     * distinct states, and the class does not merge them.
     */
    private List<NewTabBar> new_tabbar; //商城栏目初始化

    public int getAd_type() {
        return ad_type;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public Pay getPay() {
        return pay;
    }

    public void setPay(Pay pay) {
        this.pay = pay;
    }

    public ActivitiesBean getActivities() {
        return activities;
    }

    public void setActivities(ActivitiesBean activities) {
        this.activities = activities;
    }

    public String getSplashscreen() {
        return splashscreen;
    }

    public void setSplashscreen(String splashscreen) {
        this.splashscreen = splashscreen;
    }

    public String getHello_messages() {
        return hello_messages;
    }

    public void setHello_messages(String hello_messages) {
        this.hello_messages = hello_messages;
    }

    public Top_menu getTop_menu() {
        return top_menu;
    }

    public void setTop_menu(Top_menu top_menu) {
        this.top_menu = top_menu;
    }

    public String getSplashscreen_url() {
        return splashscreen_url;
    }

    public void setSplashscreen_url(String splashscreen_url) {
        this.splashscreen_url = splashscreen_url;
    }

    /**
     * Returns the stored list itself, so adding or removing items through the result changes this
     * bean's list.
     */
    public List<NewTabBar> getNew_tabbar() {
        return new_tabbar;
    }

    /**
     * Keeps the passed list by reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setNew_tabbar(List<NewTabBar> new_tabbar) {
        this.new_tabbar = new_tabbar;
    }

    public String getShelf_bg() {
        return shelf_bg;
    }

    public void setShelf_bg(String shelf_bg) {
        this.shelf_bg = shelf_bg;
    }

    public String getUcenter_bg() {
        return ucenter_bg;
    }

    public void setUcenter_bg(String ucenter_bg) {
        this.ucenter_bg = ucenter_bg;
    }

    public String getShelf_big_bg() {
        return shelf_big_bg;
    }

    public void setShelf_big_bg(String shelf_big_bg) {
        this.shelf_big_bg = shelf_big_bg;
    }

    public String getUcenter_big_bg() {
        return ucenter_big_bg;
    }

    public void setUcenter_big_bg(String ucenter_big_bg) {
        this.ucenter_big_bg = ucenter_big_bg;
    }

    public String getApp_bottom_bg() {
        return app_bottom_bg;
    }

    public void setApp_bottom_bg(String app_bottom_bg) {
        this.app_bottom_bg = app_bottom_bg;
    }

    public String getApp_bottom_big_bg() {
        return app_bottom_big_bg;
    }

    public void setApp_bottom_big_bg(String app_bottom_big_bg) {
        this.app_bottom_big_bg = app_bottom_big_bg;
    }

    public String getMy_account_icon() {
        return my_account_icon;
    }

    public void setMy_account_icon(String my_account_icon) {
        this.my_account_icon = my_account_icon;
    }

    public String getMy_account_big_icon() {
        return my_account_big_icon;
    }

    public void setMy_account_big_icon(String my_account_big_icon) {
        this.my_account_big_icon = my_account_big_icon;
    }

    public String getMonthly_ticket_icon() {
        return monthly_ticket_icon;
    }

    public void setMonthly_ticket_icon(String monthly_ticket_icon) {
        this.monthly_ticket_icon = monthly_ticket_icon;
    }

    public String getMonthly_ticket_big_icon() {
        return monthly_ticket_big_icon;
    }

    public void setMonthly_ticket_big_icon(String monthly_ticket_big_icon) {
        this.monthly_ticket_big_icon = monthly_ticket_big_icon;
    }

    public String getMessage_icon() {
        return message_icon;
    }

    public void setMessage_icon(String message_icon) {
        this.message_icon = message_icon;
    }

    public String getMessage_big_icon() {
        return message_big_icon;
    }

    public void setMessage_big_icon(String message_big_icon) {
        this.message_big_icon = message_big_icon;
    }

    public String getNovel_comment_icon() {
        return novel_comment_icon;
    }

    public void setNovel_comment_icon(String novel_comment_icon) {
        this.novel_comment_icon = novel_comment_icon;
    }

    public String getNovel_comment_big_icon() {
        return novel_comment_big_icon;
    }

    public void setNovel_comment_big_icon(String novel_comment_big_icon) {
        this.novel_comment_big_icon = novel_comment_big_icon;
    }

    public String getRead_history_icon() {
        return read_history_icon;
    }

    public void setRead_history_icon(String read_history_icon) {
        this.read_history_icon = read_history_icon;
    }

    public String getRead_history_big_icon() {
        return read_history_big_icon;
    }

    public void setRead_history_big_icon(String read_history_big_icon) {
        this.read_history_big_icon = read_history_big_icon;
    }

    public String getSetting_icon() {
        return setting_icon;
    }

    public void setSetting_icon(String setting_icon) {
        this.setting_icon = setting_icon;
    }

    public String getSetting_big_icon() {
        return setting_big_icon;
    }

    public void setSetting_big_icon(String setting_big_icon) {
        this.setting_big_icon = setting_big_icon;
    }

    public String getHelp_icon() {
        return help_icon;
    }

    public void setHelp_icon(String help_icon) {
        this.help_icon = help_icon;
    }

    public String getHelp_big_icon() {
        return help_big_icon;
    }

    public void setHelp_big_icon(String help_big_icon) {
        this.help_big_icon = help_big_icon;
    }

    public String getMy_novel_icon() {
        return my_novel_icon;
    }

    public void setMy_novel_icon(String my_novel_icon) {
        this.my_novel_icon = my_novel_icon;
    }

    public String getMy_novel_big_icon() {
        return my_novel_big_icon;
    }

    public void setMy_novel_big_icon(String my_novel_big_icon) {
        this.my_novel_big_icon = my_novel_big_icon;
    }

    public int getIs_festival() {
        return is_festival;
    }

    public String getGuild_icon() {
        return guild_icon;
    }

    public void setGuild_icon(String guild_icon) {
        this.guild_icon = guild_icon;
    }

    public String getGuild_big_icon() {
        return guild_big_icon;
    }

    public void setGuild_big_icon(String guild_big_icon) {
        this.guild_big_icon = guild_big_icon;
    }

    public String getMy_join_guild_icon() {
        return my_join_guild_icon;
    }

    public void setMy_join_guild_icon(String my_join_guild_icon) {
        this.my_join_guild_icon = my_join_guild_icon;
    }

    public String getMy_join_guild_big_icon() {
        return my_join_guild_big_icon;
    }

    public void setMy_join_guild_big_icon(String my_join_guild_big_icon) {
        this.my_join_guild_big_icon = my_join_guild_big_icon;
    }

    public String getGuild_members_icon() {
        return guild_members_icon;
    }

    public void setGuild_members_icon(String guild_members_icon) {
        this.guild_members_icon = guild_members_icon;
    }

    public String getGuild_members_big_icon() {
        return guild_members_big_icon;
    }

    public void setGuild_members_big_icon(String guild_members_big_icon) {
        this.guild_members_big_icon = guild_members_big_icon;
    }

    public void setIs_festival(int is_festival) {
        this.is_festival = is_festival;
    }

    /**
     * Prints only top_menu, so the icons, pay, activities and tab bar never appear in log output;
     * top_menu prints through Top_menu.toString, or as null.
     */
    @Override
    public String toString() {
        return "CateBean{" +
                "top_menu=" + top_menu +
                '}';
    }

    /**
     * Top_menu is an inner class, not a static one, so creating one with new outside CateBean
     * needs an enclosing CateBean instance, written as outer.new Top_menu().
     */
    public class Top_menu {
        /**
         * store and chosen share the StoreBean element type, so items from one list can be moved
         * into the other without conversion.
         */
        private List<StoreBean> store;
        private List<StoreBean> chosen;

        public List<StoreBean> getStore() {
            return store;
        }

        public void setStore(List<StoreBean> store) {
            this.store = store;
        }

        public List<StoreBean> getChosen() {
            return chosen;
        }

        public void setChosen(List<StoreBean> chosen) {
            this.chosen = chosen;
        }

        @Override
        public String toString() {
            // Prints both lists through their own toString, so a null list shows as null and an
            // empty one as [].
            return "Top_menu{" +
                    "store=" + store +
                    ", chosen=" + chosen +
                    '}';
        }
    }
}
