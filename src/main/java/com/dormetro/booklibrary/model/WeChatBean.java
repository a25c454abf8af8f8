/*
 * Read-only holder for the payment link string returned when placing an order.
 */
package com.dormetro.booklibrary.model;

/**
 * 微信支付下单结果
 */
public class WeChatBean {

    private String pay_info; // 支付链接

    public String getPay_info() {
        return pay_info;
    }
}
