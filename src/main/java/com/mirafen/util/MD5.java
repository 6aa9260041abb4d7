/*
 * Hashes the string's bytes in Constant.ENCODING with MessageDigest and writes each of the 16
 * digest bytes as two lowercase hex digits. Any failure, including a null str, is rethrown
 * unchecked.
 */
package com.mirafen.util;

import java.security.MessageDigest;

/**
 * MD5 摘要，结果为 32 位小写十六进制字符串
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes(Constant.ENCODING));
            char[] chars = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // Masking after the shift drops the sign extension. Byte 0xA5 is -91, >> 4 gives
                // -6, and & 0x0f gives 10, so 'a'. The low nibble then gives '5'.
                chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
                chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
            }
            return new String(chars);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
