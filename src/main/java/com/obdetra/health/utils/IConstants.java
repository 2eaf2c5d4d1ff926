/*
 * Shared constant values: Bluetooth device names, numeric type codes for banners, recommendations
 * and family-dynamic entries, a channel type, and the name of the user shared-preferences file.
 * Codes within each group are distinct, and the family-dynamic codes are 4, 5, 6 and 8.
 */
package com.obdetra.health.utils;

public class IConstants {
    public static final String BLE_WAKE_UP_NAME_BY22 = "BY22";
    public static final String BLE_WAKE_UP_NAME_NB_201 = "NB-201";
    public static final String BLE_WAKE_UP_NAME_NB_202 = "NB-202";
    public static final String BLE_WAKE_UP_NAME_P_R8 = "P_R8";

    public static final int BANNER_TYPE_WEB = 1;
    public static final int BANNER_TYPE_STORE = 2;
    public static final int BANNER_TYPE_PRIVATE_DOCTOR = 3;

    public static final int RECOMMEND_TYPE_FAMILY_DYNAMIC = 1;

    public static final int FAMILY_DYNAMIC_TYPE_DYNAMIC = 4;
    public static final int FAMILY_DYNAMIC_TYPE_SPORT = 5;
    public static final int FAMILY_DYNAMIC_TYPE_BLOOD_PRESSURE = 6;
    public static final int FAMILY_DYNAMIC_TYPE_SLEEP = 8;


    public static final int CHANNEL_TYPE = 1;
    public static final String SP_NAME_USER = "user";
}
