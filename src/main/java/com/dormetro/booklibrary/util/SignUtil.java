/*
 * Builds the request signature as the lowercase hex MD5 of the client id, the current Unix time in
 * seconds and the version string, joined with no separators. The time is read inside createSign,
 * so the signature covers the second in which it is built.
 */
package com.dormetro.booklibrary.util;

import com.dormetro.booklibrary.config.HuaXiSDK;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名：md5(client-id + timestamp + version)，和 header 里的 timestamp 用同一个秒数
 */
public class SignUtil {

    /**
     * 当前时间（秒）
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static String createSign(String version) {
        String clientId = HuaXiSDK.getInstance().getClientId();
        // A null version adds nothing; for example client id "c1" at second 1234 with version "2"
        // hashes the text "c112342".
        return md5(clientId + getCurrentTime() + (version == null ? "" : version));
    }

    private static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns signed bytes into 0 to 255 and %02x pads them, so a 16-byte
                // digest always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            // Both checked exceptions end in an empty signature instead of a throw.
            return "";
        }
    }
}
