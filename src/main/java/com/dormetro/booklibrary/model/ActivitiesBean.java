package com.dormetro.booklibrary.model;

/**
 * 活动入口（CateBean.activities）：首页弹窗的图片和点击后的链接
 */
public class ActivitiesBean {

    private String image; // 弹窗图片
    private String url; // 网页地址，或带 action= 的应用内跳转

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
