/*
 * One constant, with the same name as its enum, that marks entry into the update-sex flow.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 点击更新性别进入的入口
 */
public enum UpdateSexEnum {
    UpdateSexEnum
}
