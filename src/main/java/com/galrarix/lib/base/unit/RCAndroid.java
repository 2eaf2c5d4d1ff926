/*
 * Static helpers for dp to pixel conversion and for colours read from the current theme.
 */
package com.galrarix.lib.base.unit;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * 屏幕单位和主题属性
 */
public final class RCAndroid {

    private RCAndroid() {
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 5 dp at density 2.75 is 13.75, plus 0.5 is
        // 14.25, giving 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The colour a theme attribute names, or dark grey when the theme does not set it.
     */
    public static int getAttColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
            // A value that is not a colour literal, such as a colour state list, is read from its
            // resource id instead.
            if (value.resourceId != 0) {
                return context.getResources().getColor(value.resourceId);
            }
        }
        return Color.DKGRAY;
    }
}
