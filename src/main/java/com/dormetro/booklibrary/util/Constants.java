/*
 * Library constants: the cache path is taken from the host reader's Constants class, and the two
 * asset URLs point at bundled pages used when there is no network.
 */
package com.dormetro.booklibrary.util;

/**
 * 库的常量：缓存目录与本地协议页。
 */
public class Constants {
    public static final String SDPath_cache = net.dralatix.reader.utils.Constants.SDPath_cache;
    //隐私政策（无网络时）
    public static final String PRIVACY_POLICY_LOCAL = "file:///android_asset/privacy_policy.html";
    //权限说明（无网络时）
    public static final String PERMISSTION_SPECIFIATION_LOCAL = "file:///android_asset/permission_specification.html";
}
