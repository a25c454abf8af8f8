/*
 * A single constant that marks a share coming from the square page.
 */
package com.dormetro.booklibrary.enumeration;

/**
 * 广场分享
 */
public enum SquareShareEnum {
    SQUARE_SHARE_ENUM // 广场page
}
