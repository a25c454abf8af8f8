/*
 * Holds the latest build's version number, name, download url and release notes; with no setters,
 * the values come only from the parsed JSON.
 */
package com.dormetro.booklibrary.model.store;

/**
 * 检查更新接口（app_Upate）的返回数据，由 Util.chechForUpdata 比较版本。
 */
public class AppUpDateModel {
    private int version_code;
    private String version_name;
    private String url;
    private String content;

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
