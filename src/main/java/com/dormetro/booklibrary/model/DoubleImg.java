/*
 * Immutable pair of image addresses set once in the constructor; callers pick one of them by
 * screen width.
 */
package com.dormetro.booklibrary.model;

/**
 * 个人中心背景图（本地 JSON 文件 "person_center_bg"），按屏幕宽度选 2x / 3x
 */
public class DoubleImg {

    private String doubleImg; // 2x 图
    private String thirdImg; // 3x 图

    public DoubleImg(String doubleImg, String thirdImg) {
        this.doubleImg = doubleImg;
        this.thirdImg = thirdImg;
    }

    public String getDoubleImg() {
        return doubleImg;
    }

    public String getThirdImg() {
        return thirdImg;
    }
}
