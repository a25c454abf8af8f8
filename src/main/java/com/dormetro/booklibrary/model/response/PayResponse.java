/*
 * Wraps the single order string returned when a payment order is created, filled from JSON by
 * field name.
 */
package com.dormetro.booklibrary.model.response;

/**
 * 支付宝下单结果
 */
public class PayResponse {

    private String pay_str; // 交给支付宝 PayTask 的订单串

    public String getPay_str() {
        return pay_str;
    }

    @Override
    public String toString() {
        return "PayResponse{" +
                "pay_str='" + pay_str + '\'' +
                '}';
    }
}
