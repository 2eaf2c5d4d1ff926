/*
 * Builds GradientDrawable backgrounds from theme colours and sizes. Colours come through
 * RCAndroid.getAttColor, so an unset colour attribute yields dark grey. An unset radius attribute
 * yields 0, which means square corners.
 */
package com.galrarix.lib.base.unit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import com.galrarix.lib.base.R;

/**
 * 按主题颜色生成圆角背景
 */
public final class RCDrawableUtil {

    private RCDrawableUtil() {
    }

    public static int getThemeAttrColor(Context context, int attr) {
        return RCAndroid.getAttColor(context, attr);
    }

    /**
     * A dimension theme attribute in pixels, or 0 when the theme does not set it.
     */
    public static float getThemeAttrDimension(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Only a true dimension is converted, using the display metrics: 4dp at density 2 gives 8.
        // Other types fall through to 0.
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_DIMENSION) {
            return value.getDimension(context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * A filled rounded rectangle, or only an outline when fillColor is 0.
     */
    public static Drawable getDrawableStroke(Context context, int fillColor, float strokeDp, int strokeColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor == 0 ? Color.TRANSPARENT : fillColor);
        // The stroke is never thinner than one pixel: 0.2 dp at density 2 is 0.4, plus 0.5
        // truncates to 0, which is raised to 1.
        drawable.setStroke(Math.max(1, RCAndroid.dip2px(context, strokeDp)), strokeColor);
        // The radius is in pixels, while the stroke width is given in dp.
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable getDarkMainColorDrawable(Context context, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(RCAndroid.getAttColor(context, R.attr.RCDarkColor));
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable getMainColorDrawableBaseRadius(Context context) {
        return getDarkMainColorDrawable(context, getThemeAttrDimension(context, R.attr.RCButtonRadius));
    }
}
