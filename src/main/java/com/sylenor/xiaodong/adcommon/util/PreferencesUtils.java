/*
 * Reads and writes single string and int values in the private preferences file ad_config,
 * reopening it through getPreferences on each call. Writes use apply, so later reads see them at
 * once while the disk write happens in the background.
 */
package com.sylenor.xiaodong.adcommon.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告配置的存取，未保存时 getString 返回 null，getInt 返回 -1
 */
public class PreferencesUtils {
    private static final String PREFERENCE_NAME = "ad_config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, -1);
    }
}
