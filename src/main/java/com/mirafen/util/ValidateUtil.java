/*
 * Regex and parse checks for form input. Both regex checks return false for null.
 */
package com.mirafen.util;

import java.util.regex.Pattern;

/**
 * 输入校验工具
 */
public class ValidateUtil {

    /**
     * 大陆手机号：1 开头，第二位 3-9，共 11 位数字
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 只含英文字母或汉字
     */
    private static final Pattern LETTER_OR_CHINESE = Pattern.compile("^[A-Za-z\\u4e00-\\u9fa5]+$");

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isLetterOrChinese(String str) {
        return str != null && LETTER_OR_CHINESE.matcher(str).matches();
    }

    /**
     * Double.parseDouble 能读出的数
     */
    public static boolean isNumber(String str) {
        try {
            // Also accepts "NaN", "Infinity", exponents and surrounding whitespace. A null string
            // throws NullPointerException, which is not caught here.
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
