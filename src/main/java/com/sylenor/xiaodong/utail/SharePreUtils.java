/*
 * Stores app settings in the private file share_data; reads default to null for strings and false
 * for booleans.
 */
package com.sylenor.xiaodong.utail;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的存取，只存 String 和 Boolean
 */
public class SharePreUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // A Boolean is stored as a boolean and anything else is cast to String, so other types
        // throw ClassCastException; a null value reaches putString, which removes the key.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}
