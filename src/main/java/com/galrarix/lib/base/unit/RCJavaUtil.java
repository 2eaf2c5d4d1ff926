package com.galrarix.lib.base.unit;

/**
 * 字符串小工具
 */
public final class RCJavaUtil {

    private RCJavaUtil() {
    }

    /**
     * The file name's extension without the dot, or "" when it has none.
     */
    public static String getExtensionNames(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 || dot == fileName.length() - 1 ? "" : fileName.substring(dot + 1);
    }

    /**
     * Drops one trailing comma. null stays null.
     */
    public static String subLastComma(String text) {
        if (text != null && text.endsWith(",")) {
            return text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * The number of lines the text needs, at least minLines, when a line is lineWidth wide and
     * each character textSize wide (both in the same unit).
     */
    public static int textCount(String text, int minLines, int lineWidth, int textSize) {
        if (text == null || text.length() == 0) {
            return minLines;
        }
        int perLine = Math.max(1, lineWidth / Math.max(1, textSize));
        return Math.max(minLines, (text.length() + perLine - 1) / perLine);
    }
}
