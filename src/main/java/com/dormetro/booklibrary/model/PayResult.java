/*
 * Extracts the two known keys from the raw result map of a payment call; any other keys are
 * ignored.
 */
package com.dormetro.booklibrary.model;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 的同步返回。resultStatus 为 "9000" 表示支付成功。
 */
public class PayResult {

    private String resultStatus; // 状态码
    private String result; // 需要验证的返回信息

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null instead of throwing.
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            // TextUtils.equals is null-safe, so a null key matches neither branch.
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
