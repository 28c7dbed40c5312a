/*
 * Static helpers that read or write a private preferences file named by the caller. Each picks the
 * typed getter or setter from the runtime class of the value passed in.
 */
package com.galsalor.emergency.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按默认值/保存值的类型读写 SharedPreferences
 */
public class SharedPreferenceUtil {

    public static Object getPreference(Context context, String fileName, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // The default value's type must match how the key was saved; for example, reading a key
        // stored as an int with a Long default makes SharedPreferences throw ClassCastException.
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // Any other default, including null, reads a string; a non-null default that is not a
        // String fails at the cast with ClassCastException.
        return sp.getString(key, (String) defValue);
    }

    public static void savePreference(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as their toString text. A null value is passed to putString
            // as null, which the platform treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply returns at once and writes to disk in the background, while reads in the same
        // process see the new value immediately.
        editor.apply();
    }
}
