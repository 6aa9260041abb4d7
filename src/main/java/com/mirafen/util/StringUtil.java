/*
 * Blank checks for strings that also accept null.
 */
package com.mirafen.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null、空串或只含空白字符时为 true
     */
    public static boolean isBlank(String str) {
        // trim strips only characters up to U+0020, so a full-width space counts as content.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
