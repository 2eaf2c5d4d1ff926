/*
 * Turns a text's UTF-8 bytes into an MD5 hex string and keeps 16 of its 32 digits.
 */
package com.galrarix.lib.base.unit;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，16 位（32 位十六进制的中间 16 位）
 */
public final class RCUtilEncode {

    private RCUtilEncode() {
    }

    public static String getMd5StrLower16(String text) {
        // Characters 8 to 23 are the hex of digest bytes 4 to 11.
        return md5(text).substring(8, 24);
    }

    public static String getMd5StrUpper16(String text) {
        return getMd5StrLower16(text).toUpperCase();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // %02x prints a negative byte as its unsigned value, so -1 gives ff and every byte
                // is two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
