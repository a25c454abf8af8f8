/*
 * Holds only the address of the uploaded image returned by the server.
 */
package com.dormetro.booklibrary.model;

/**
 * 上传图片的返回
 */
public class UpLoadImgBean {

    private String src; // 图片地址

    public String getSrc() {
        return src;
    }
}
