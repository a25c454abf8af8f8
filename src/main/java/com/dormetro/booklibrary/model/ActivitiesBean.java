/*
 * Read-only holder: with private fields and only getters, its values can be set only reflectively,
 * such as by a JSON parser.
 */
package com.dormetro.booklibrary.model;

/**
 * 活动入口（CateBean.activities）：首页弹窗的图片和点击后的链接，活动期间充值的支付页
 */
public class ActivitiesBean {

    private String image; // 弹窗图片
    private String url; // 网页地址，或带 action= 的应用内跳转
    private String payment_url; // 活动的支付页

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getPayment_url() {
        return payment_url;
    }
}
