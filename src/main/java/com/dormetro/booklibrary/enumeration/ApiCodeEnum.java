/*
 * Maps each API outcome to the integer response code that callers compare against getValue().
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 接口返回码，和 Base.getCode() 比较
 */
public enum ApiCodeEnum {
    SUCCESS(200), // 成功
    FAILURE(201), // 失败
    EVER(202), // 已经操作过
    NOLOGIN(401); // 未登录

    private int value;

    ApiCodeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
