/*
 * Holds a payment order as received from the server; there are only getters, so the three values
 * stay as parsed.
 */
package com.dormetro.booklibrary.model.response;

/**
 * 华为支付下单结果，交给宿主的华为支付回调
 */
public class HuaWeiResponse {

    private String amount; // 金额
    private String order_no; // 订单号
    private String private_key; // 签名私钥

    public String getAmount() {
        return amount;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getPrivate_key() {
        return private_key;
    }

    /**
     * Prints only amount and order_no; private_key never appears in the resulting string.
     */
    @Override
    public String toString() {
        return "HuaWeiResponse{" +
                "amount='" + amount + '\'' +
                ", order_no='" + order_no + '\'' +
                '}';
    }
}
