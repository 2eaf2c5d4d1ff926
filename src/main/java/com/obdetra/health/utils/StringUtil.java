/*
 * Helpers for request signing, image URL variants and number formatting. getToken signs the string
 * parameters of an xUtils request; the other methods each take a single value and work alone.
 */
package com.obdetra.health.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

public class StringUtil {

    private static final String TOKEN_KEY = "TOKEN_KEY_PLACEHOLDER";

    /**
     * Collects the string parameter keys, sorts them, appends each non-null value in key order,
     * appends TOKEN_KEY and returns the MD5 digest. For a=1 and b=2 the hashed text is "12"
     * followed by TOKEN_KEY, whatever order the parameters were added in; key names are not
     * hashed.
     */
    public static String getToken(RequestParams params) {
        StringBuilder builder = new StringBuilder();
        List<String> paramsKeys = new ArrayList<>();
        for (int i = 0; i < params.getStringParams().size(); i++) {
            paramsKeys.add(((KeyValue) params.getStringParams().get(i)).key);
        }
        Collections.sort(paramsKeys);
        for (String key : paramsKeys) {
            String value = params.getStringParameter(key);
            if (value != null) {
                builder.append(value);
            }
        }
        builder.append(TOKEN_KEY);
        return MD5.md5(builder.toString());
    }

    /**
     * Inserts "_100" before the last dot, so "img/a.jpg" becomes "img/a_100.jpg"; null or empty
     * input is returned as is, and the URL must contain a dot.
     */
    public static String getSmallImageUrl(String url) {
        if (url == null || url.length() == 0) {
            return url;
        }
        int index = url.lastIndexOf(".");
        return url.substring(0, index) + "_100" + url.substring(index, url.length());
    }

    /**
     * Same as getSmallImageUrl with "_550", so "img/a.jpg" becomes "img/a_550.jpg".
     */
    public static String getMiddleUrl(String url) {
        if (url == null || url.length() == 0) {
            return url;
        }
        int index = url.lastIndexOf(".");
        return url.substring(0, index) + "_550" + url.substring(index, url.length());

    }

    /**
     * Left-pads with zeros to at least length digits: fillZero(7, 3) gives "007", while
     * fillZero(1234, 2) gives "1234" unshortened.
     */
    public static String fillZero(int value, int length) {
        return String.format("%0" + length + "d", value);
    }

    /**
     * Groups digits by thousands with the default locale's separator, so 1234567 gives "1,234,567"
     * and 0 gives "0".
     */
    public static String formatInteger(int i) {
        DecimalFormat decimalFormat = new DecimalFormat("##,###,###,###,##0");
        return decimalFormat.format(i);
    }

    /**
     * 数字格式化
     *
     * @param length 保留小数点后多少位
     */
    public static String numberFormat(double num, int length) {
        // Uses the default locale, so grouping and the decimal sign follow it;
        // numberFormat(3.14159, 2) gives "3.14" and numberFormat(1234.5, 0) gives "1,234" under
        // English settings, as half-even rounding picks the even neighbour.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(length);
        return numberFormat.format(num);
    }
}
