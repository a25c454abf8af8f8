/*
 * Holds one constant, REFRESH, usable as a single-value signal or tag.
 */
package com.dormetro.booklibrary.enumeration;

public enum GetToken {
    REFRESH
}
