/*
 * Returns the lowercase pinyin initial of a string's first character by encoding it in GB2312 and
 * finding which range of the BOUNDS table its two-byte code falls in. LETTERS and BOUNDS are
 * parallel: letter i covers codes from BOUNDS[i] up to but not including BOUNDS[i + 1], so BOUNDS
 * holds one more entry than LETTERS.
 */
package com.obdetra.health.utils;

import java.nio.charset.Charset;

/**
 * 汉字拼音首字母：GB2312 一级汉字按拼音排列，按各字母第一个字的区位码区间查出首字母。
 * 多音字按 GB2312 中的读音（如"重"为 Z）。
 */
public class PinYingUtil {

    private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};
    // 每个字母第一个汉字的 GB2312 编码，最后一项为一级汉字的结尾
    private static final int[] BOUNDS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};

    /**
     * 第一个字的拼音首字母（小写）；不是一级汉字时返回该字本身
     */
    public static String getPinYinFirstLetter(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        String first = str.substring(0, 1);
        byte[] bytes = first.getBytes(Charset.forName("GB2312"));
        // ASCII characters and characters GB2312 cannot encode yield a single byte, so only
        // two-byte codes are looked up. Those, and two-byte codes outside every range, are
        // returned unchanged.
        if (bytes.length == 2) {
            // Combines the two bytes into one big-endian code. Masking with 0xFF stops the sign of
            // Java's byte from spreading into the upper bits.
            int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
            for (int i = 0; i < LETTERS.length; i++) {
                if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                    return String.valueOf(Character.toLowerCase(LETTERS[i]));
                }
            }
        }
        return first;
    }
}
