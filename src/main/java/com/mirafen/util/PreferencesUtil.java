/*
 * Reads and writes the user's profile and flags as key-value pairs in the one preferences file
 * named by Constant.USER_PARAMS. Every call fetches the file again through getPreferences, and
 * every write uses commit, which saves to disk before returning, so these calls should stay off
 * the UI thread when possible. Getters return a fixed default when a key is missing: an empty
 * string for text, false or true for flags, 0 for the courier id. PushUtil stores its binding
 * state in this same file.
 */
package com.mirafen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferencesUtil {
    /**
     * First tries the file inside the "com.mirafen.activity" package so that code running under
     * another package context still reads the same data; if that package context cannot be
     * created, it falls back to the caller's own file of the same name.
     */
    public static SharedPreferences getPreferences(Context context){
        SharedPreferences pref;
        try {
            pref = context.createPackageContext(
                    "com.mirafen.activity",
                    Context.MODE_PRIVATE).getSharedPreferences(Constant.USER_PARAMS, Context.MODE_PRIVATE);
        } catch (Exception e) {
            Log.e("PreferencesUtil",e.getMessage(),e);
            pref =context.getSharedPreferences(Constant.USER_PARAMS, Context.MODE_PRIVATE);
        }
        return pref;
    }

    public static boolean isFirst(Context context) {
        SharedPreferences pref = getPreferences(context);
        // Defaults to true, so a fresh install counts as first run until setFirstFlag(false) is
        // saved.
        return pref.getBoolean(Constant.USER_PARAMS_FIRST, true);
    }

    public static void setFirstFlag(Context context, boolean flag) {
        SharedPreferences pref = getPreferences(context);

        pref.edit().putBoolean(Constant.USER_PARAMS_FIRST, flag).commit();
    }

    public static boolean isLogin(Context context) {
        SharedPreferences pref = getPreferences(context);
        String uid = pref.getString(Constant.USER_PARAMS_UID, null);
        // Logged in means a non-blank uid is stored; a stored "   " counts as logged out.
        return StringUtil.isNotBlank(uid);
    }

    public static void setLoginFlag(Context context, String flag) {
        SharedPreferences pref = getPreferences(context);
        // The login flag is the uid itself, stored under the same key that getUid reads.
        pref.edit().putString(Constant.USER_PARAMS_UID, flag).commit();
    }

    public static String getUid(Context context) {
        SharedPreferences pref = getPreferences(context);
        // Returns "" rather than null when no uid is stored, unlike the null default used by
        // isLogin.
        return pref.getString(Constant.USER_PARAMS_UID, "");
    }

    public static void setUsername(Context context, String username) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.USER_PARAMS_USERNAME, username).commit();
    }

    public static String getUsername(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(Constant.USER_PARAMS_USERNAME, "");
    }

    public static String getGender(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(Constant.USER_PARAMS_GENDER, "");
    }

    public static void setGender(Context context, String gender) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.USER_PARAMS_GENDER, gender).commit();
    }

    public static String getLocation(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(Constant.USER_PARAMS_LOCATION, "");
    }

    public static void setLocation(Context context, String location) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.USER_PARAMS_LOCATION, location).commit();
    }





    public static void removeLoginFlag(Context context) {
        SharedPreferences pref = getPreferences(context);

        // Removes only the uid, so isLogin becomes false, while name, phone and other profile
        // fields stay in the file.
        pref.edit().remove(Constant.USER_PARAMS_UID).commit();
    }

    public static String getCourierStatus(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(Constant.USER_PARAMS_COURIER_STATUS, "");
    }

    public static void setCourierStatus(Context context, String status) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.USER_PARAMS_COURIER_STATUS, status).commit();
    }

    public static boolean isEnableCourier(Context context) {
        SharedPreferences pref = getPreferences(context);
        // Defaults to false, so courier features stay off until setEnableCourier(true) is saved.
        return pref.getBoolean(Constant.USER_PARAMS_COURIER_ENABLE, false);
    }

    public static void setEnableCourier(Context context, boolean flag) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putBoolean(Constant.USER_PARAMS_COURIER_ENABLE, flag).commit();
    }

    public static String getProvince(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(Constant.USER_PARAMS_PROVINCE, "");
    }

    public static void setProvince(Context context, String province) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.USER_PARAMS_PROVINCE, province).commit();
    }

    public static String getCity(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(Constant.USER_PARAMS_CITY, "");
    }

    public static void setCity(Context context, String city) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.USER_PARAMS_CITY, city).commit();
    }

    public static String getDistrict(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(Constant.USER_PARAMS_DISTRICT, "");
    }

    public static void setDistrict(Context context, String district) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.USER_PARAMS_DISTRICT, district).commit();
    }

    public static double getLongitude(Context context) {
        SharedPreferences pref = getPreferences(context);
        // Coordinates are stored as float, about seven significant digits, so a value like
        // 121.512873456 comes back close to 121.51287; the default is returned when nothing is
        // saved.
        return pref.getFloat(Constant.USER_PARAMS_LONGITUDE, 121.51287f);
    }

    public static void setLongitude(Context context, Double longitude) {
        SharedPreferences pref = getPreferences(context);
        // The argument is unboxed with floatValue, so it must not be null.
        pref.edit().putFloat(Constant.USER_PARAMS_LONGITUDE, longitude.floatValue()).commit();
    }

    public static double getLatitude(Context context) {
        SharedPreferences pref = getPreferences(context);
        // Same float storage and default rule as getLongitude.
        return pref.getFloat(Constant.USER_PARAMS_LATITUDE, 31.239792f);
    }

    public static void setLatitude(Context context, Double latitude) {
        SharedPreferences pref = getPreferences(context);
        // As with setLongitude, latitude must not be null.
        pref.edit().putFloat(Constant.USER_PARAMS_LATITUDE, latitude.floatValue()).commit();
    }

    public static void setPhone(Context context, String phone) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.USER_PARAMS_PHONE, phone).commit();
    }

    public static String getPhone(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(Constant.USER_PARAMS_PHONE, "");
    }


    public static String getHistoryAddress(Context context) {
        SharedPreferences pref = getPreferences(context);
        // Defaults to the text "[]" rather than an empty string, so a caller that parses it as a
        // list gets an empty list on first use.
        return pref.getString(Constant.HISTORY_ADDRESS, "[]");
    }

    public static void setHistoryAddress(Context context, String address) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.HISTORY_ADDRESS, address).commit();
    }

    public static long getCourierId(Context context) {
        SharedPreferences pref = getPreferences(context);
        // 0 is returned when no courier id has been saved.
        return pref.getLong(Constant.USER_PARAMS_COURIER_ID, 0L);
    }

    public static void setCourierId(Context context, long courierId) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putLong(Constant.USER_PARAMS_COURIER_ID, courierId).commit();
    }

    public static String getAddress(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(Constant.USER_PARAMS_ADDRESS, "");
    }

    public static void setAddress(Context context, String address) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.USER_PARAMS_ADDRESS, address).commit();
    }

    public static String getRealname(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(Constant.USER_PARAMS_REALNAME, "");
    }

    public static void setRealname(Context context, String realname) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.USER_PARAMS_REALNAME, realname).commit();
    }

    public static String getCareer(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(Constant.USER_PARAMS_CAREER, "");
    }

    public static void setCareer(Context context, String career) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.USER_PARAMS_CAREER, career).commit();
    }

    public static String getSkill(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(Constant.USER_PARAMS_SKILL, "");
    }

    public static void setSkill(Context context, String skill) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.USER_PARAMS_SKILL, skill).commit();
    }

    public static String getAvatarPath(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(Constant.USER_PARAMS_AVATAR, "");
    }

    public static void setAvatarPath(Context context, String avatarPath) {
        SharedPreferences pref = getPreferences(context);
        pref.edit().putString(Constant.USER_PARAMS_AVATAR, avatarPath).commit();
    }
}
