/*
 * Reads values from the app manifest's meta-data and keeps push-binding state in the same
 * preferences file that PreferencesUtil uses. setBind and hasBind store and test a single bound
 * flag. updateContent saves the four ids returned by a bind and then sends the channel id to
 * UserService. getClientId later reads back the stored channel id.
 */
package com.mirafen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mirafen.service.UserService;

public class PushUtil {

    /**
     * Returns null if context or key is null, if the package lookup fails, if there is no
     * meta-data, or if the key is missing; Bundle.getString also gives null when the value is not
     * a string, such as a meta-data entry written as a plain number.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return apiKey;
    }

    public static boolean hasBind(Context context) {
        SharedPreferences pref = PreferencesUtil.getPreferences(context);
        String flag = pref.getString(Constant.BAIDU_PUSH_BIND_FLAG, "");
        // The stored flag is compared ignoring case, and an absent key reads as "", so hasBind is
        // false until setBind(true) runs.
        return Constant.BAIDU_PUSH_BIND_FLAG_OK.equalsIgnoreCase(flag);

    }

    public static void setBind(Context context, boolean flag) {
        SharedPreferences pref = PreferencesUtil.getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        // Unbinding writes "" instead of removing the key; both read back as not bound.
        editor.putString(Constant.BAIDU_PUSH_BIND_FLAG, flag ? Constant.BAIDU_PUSH_BIND_FLAG_OK : "");
        editor.commit();

    }

    public static void updateContent(Context context, String appid, String userId, String channelId, String requestId) {
        SharedPreferences pref = PreferencesUtil.getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Constant.BAIDU_PUSH_BIND_APP_ID, appid);
        editor.putString(Constant.BAIDU_PUSH_BIND_USER_ID, userId);
        editor.putString(Constant.BAIDU_PUSH_BIND_CHANNEL_ID, channelId);
        editor.putString(Constant.BAIDU_PUSH_BIND_REQUEST_ID, requestId);
        // The ids are committed before the server update, so they stay saved whatever
        // updateChannelId does.
        editor.commit();
        UserService userService = new UserService();
        userService.updateChannelId(context, channelId);
    }

    public static String getClientId(Context context) {
        SharedPreferences pref = PreferencesUtil.getPreferences(context);
        // The channel id saved by updateContent serves as the client id; "" before any bind.
        return pref.getString(Constant.BAIDU_PUSH_BIND_CHANNEL_ID, "");
    }
}
