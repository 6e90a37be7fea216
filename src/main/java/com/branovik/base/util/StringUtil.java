/*
 * True only for a non-null string of at least one character, spaces included.
 */
package com.branovik.base.util;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
