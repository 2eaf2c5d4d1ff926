/*
 * Keeps a UserModel and a city string in a private SharedPreferences file named user. setUserInfo
 * serializes the model to JSON with Gson, and getUserInfo parses it back.
 */
package com.obdetra.health.data.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdetra.health.model.UserModel;
import com.google.gson.Gson;

public class UserSP {

    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_CITY = "city";

    public static void setCity(Context context, String city){
        SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString(KEY_CITY, city);
        editor.apply();
    }

    public static String getCity(Context context){
        SharedPreferences userSharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return userSharedPreferences.getString(KEY_CITY, null);
    }

    public static void setUserInfo(Context context, UserModel userModel){
        SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // Gson serializes a null userModel as the text null, and getUserInfo then reads that back
        // as null.
        String userInfo = gson.toJson(userModel);
        editor.putString(KEY_USER_INFO, userInfo);
        editor.apply();
    }

    public static UserModel getUserInfo(Context context){
        SharedPreferences userSharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userJson = userSharedPreferences.getString(KEY_USER_INFO, null);
        // Nothing stored, or an empty string, gives null without parsing. Malformed JSON would
        // make Gson throw JsonSyntaxException.
        if(userJson == null || userJson.isEmpty()){
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(userJson, UserModel.class);
    }

    /**
     * Removes both the user info and the city, since they share this file.
     */
    public static void clear(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.clear().apply();
    }

}
