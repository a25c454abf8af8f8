/*
 * Holds shared string constants: a key for the stored login type, storage paths built under the
 * external storage root, and two ad identifiers.
 */
package net.dralatix.reader.utils;

import android.os.Environment;

/**
 * 变量控制类
 */
public class Constants {
    /**
     * 存储用户登陆方式
     */
    public static final String LOGINTYPE = "loginType";
    /**
     * Static final, so it is read once when the class initializes, and every path below is fixed
     * from that value.
     */
    public static final String SDROOTPath = Environment.getExternalStorageDirectory().getPath();

    //sd卡存储路径
    public static final String SDPath = SDROOTPath + "/huaxi";

    /**
     * Ends with a slash so a file name can be appended directly; the cache and bean paths have no
     * trailing slash.
     */
    public static final String SDPath_updata_app = Constants.SDPath + "/app_updata/";
    public static final String SDPath_cache = Constants.SDPath + "/cache";
    public static final String SDPath_bean = Constants.SDPath + "/bean";
    public static final String TT_AD_ID = "YOUR_TT_AD_ID";

    public static final String TT_SPLASH_ID = "YOUR_TT_SPLASH_ID";
}
