/*
 * Reads this app's versionName from the package manager. Both a missing name and a failed package
 * lookup become an empty string, so callers never get null.
 */
package com.obdetra.health.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 手机与应用信息
 */
public class PhoneUtil {

    /**
     * 本应用的版本名（versionName），取不到时为空串
     */
    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
