package com.dormetro.booklibrary.model;

/**
 * 微信/支付宝支付开关（CateBean.pay）
 */
public class Pay {
}
