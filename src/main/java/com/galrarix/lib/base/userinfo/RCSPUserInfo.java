/*
 * Stores login state and the user's body data in a private SharedPreferences file whose file name
 * and keys are MD5-hashed. The token, id, phone and portrait use fixed hashed keys. The weight,
 * stature, sex and birthday keys are hashed together with the saved user id, so each user's values
 * are kept apart and reads depend on the id currently saved. When no id is saved, the stored phone
 * number is used as the id.
 */
package com.galrarix.lib.base.userinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrarix.lib.base.manage.RCSDKManage;
import com.galrarix.lib.base.unit.RCUtilEncode;

import java.util.Calendar;

/**
 * 个人信息
 */

public class RCSPUserInfo {
    private static final String tokenKey = "token";
    private static final String baseInfoFile = "base_info";
    private static final String lastUserIdKey = "last_user_id";
    /**
     * These keys are hashed with the current user id each time they are used, so a later
     * setUserId takes effect at once.
     */
    private static final String weightKey = "weight";
    private static final String statureKey = "stature";
    private static final String sexKey = "sex";
    private static final String birthdayKey = "birthday";

    /**
     * The name and the id are concatenated before hashing; for example, "weight" with id "42"
     * hashes "weight42".
     */
    private static String userKey(String name) {
        return RCUtilEncode.getMd5StrLower16(name + getLastUserId());
    }

    /**
     * Expects a number such as 20000101 whose first four digits are the year. Age is the current
     * year minus that year, ignoring month and day. A string shorter than eight characters gives
     * 18.
     */
    private static int calculateAge(String birthday) {
        if (birthday.length() < 8) {
            return 18;
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String years = birthday.substring(0, 4);
        int age = year - Integer.parseInt(years);
        // A birth year equal to the current year yields 1 rather than 0.
        if (year == Integer.parseInt(years)) {
            return 1;
        }
        return age;
    }

    private static SharedPreferences getBaseInfoPreferences() {
        // Uses the context held by RCSDKManage and the upper-case 16-character hash of "base_info"
        // as the file name.
        return RCSDKManage.getInstance().getContext().getSharedPreferences(RCUtilEncode.getMd5StrUpper16(baseInfoFile), Context.MODE_PRIVATE);
    }

    private static android.content.SharedPreferences.Editor getEditor() {
        return getBaseInfoPreferences().edit();
    }

    /**
     * 获取上次登录的token
     */
    public static String getLastToken() {
        // The token key uses the upper-case hash variant while most other keys use lower-case, so
        // readers and writers must match. A missing token yields "", which isLogin treats as
        // logged out.
        return getBaseInfoPreferences().getString(RCUtilEncode.getMd5StrUpper16(tokenKey), "");
    }

    public static int getLastUserBaseInfoAge() {
        // Without a stored birthday the default 20000101 is used, giving the current year minus
        // 2000.
        return calculateAge("" + getBaseInfoPreferences().getLong(userKey(birthdayKey), 20000101));
    }

    public static int getLastUserBaseInfoSex() {
        int sex = getBaseInfoPreferences().getInt(userKey(sexKey), 1);
        // A negative sex is replaced by 1, while 0 is kept.
        return sex >= 0 ? sex : 1;
    }

    public static int getLastUserBaseInfoStature() {
        int stature = getBaseInfoPreferences().getInt(userKey(statureKey), 170);
        // A zero or negative stature falls back to 170, as weight below falls back to 65.
        return stature > 0 ? stature : 170;
    }

    public static int getLastUserBaseInfoWeight() {
        int weight = getBaseInfoPreferences().getInt(userKey(weightKey), 65);
        return weight > 0 ? weight : 65;
    }

    /**
     * 获取上次登录的用户的ID
     */
    public static String getLastUserId() {
        return getBaseInfoPreferences().getString(RCUtilEncode.getMd5StrLower16(lastUserIdKey), "" + getPhoneNumber());
    }

    public static String getPhoneNumber() {
        return getBaseInfoPreferences().getString(RCUtilEncode.getMd5StrLower16("phone"), "");
    }

    /**
     * 获取用户头像
     */
    public static String getUserPortrait() {
        return getBaseInfoPreferences().getString(RCUtilEncode.getMd5StrLower16("portrait"), "");
    }

    public static boolean isLogin() {
        return !getLastToken().equals("");
    }

    public static void saveLastUserBaseInfo(int weight, int stature, int sex, long birthday) {
        android.content.SharedPreferences.Editor editor = getEditor();
        editor.putInt(userKey(weightKey), weight);
        editor.putInt(userKey(statureKey), stature);
        editor.putInt(userKey(sexKey), sex);
        editor.putLong(userKey(birthdayKey), birthday);
        // commit writes synchronously, but its result is dropped here, unlike savePhoneNO.
        editor.commit();
    }

    /**
     * 设置当前登录的用户的电话号码
     *
     * @param phone
     */
    public static boolean savePhoneNO(String phone) {
        android.content.SharedPreferences.Editor editor = getEditor();
        editor.putString(RCUtilEncode.getMd5StrLower16("phone"), phone);
        return editor.commit();
    }

    public static void saveUserInfo(String phone, String portrait) {
        android.content.SharedPreferences.Editor editor = getEditor();
        editor.putString(RCUtilEncode.getMd5StrLower16("phone"), phone);
        editor.putString(RCUtilEncode.getMd5StrLower16("portrait"), portrait);
        editor.commit();
    }

    /**
     * 设置用户当前登录token
     *
     * @param token
     */
    public static boolean setLastUserToken(String token) {
        android.content.SharedPreferences.Editor editor = getEditor();
        editor.putString(RCUtilEncode.getMd5StrUpper16(tokenKey), token);
        return editor.commit();
    }

    /**
     * 设置当前登录的用户的ID
     *
     * @param userId
     */
    public static boolean setUserId(String userId) {
        android.content.SharedPreferences.Editor editor = getEditor();
        // Changing the id changes every key userKey produces, so body data saved under another id
        // is no longer read.
        editor.putString(RCUtilEncode.getMd5StrLower16(lastUserIdKey), userId);
        return editor.commit();
    }
}
