/*
 * Read-only price option pairing a whole-yuan amount with the points it buys.
 */
package com.dormetro.booklibrary.model;

/**
 * 充值金额：money 元买 point 花贝
 */
public class RechargeBean {

    private int money; // 金额（元）
    private int point; // 花贝

    public int getMoney() {
        return money;
    }

    public int getPoint() {
        return point;
    }
}
