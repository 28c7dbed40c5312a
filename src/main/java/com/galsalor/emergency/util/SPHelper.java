/*
 * Reads and writes login settings as single keys in the preference file named by FILE, through
 * SharedPreferenceUtil. Every call goes to storage, and nothing is cached here.
 */
package com.galsalor.emergency.util;

import android.content.Context;

import com.galsalor.emergency.common.util.SharedPreferenceUtil;

/**
 * 登录相关的本地设置
 */
public class SPHelper {
    private static final String FILE = "config";

    /**
     * Only written here; this class has no getter for first_use, nor for auto_login.
     */
    public static void setFirstUse(Context context, boolean firstUse) {
        SharedPreferenceUtil.savePreference(context, FILE, "first_use", firstUse);
    }

    public static boolean isRememberMe(Context context) {
        // Returns false when nothing was ever saved; the cast expects a Boolean back.
        return (Boolean) SharedPreferenceUtil.getPreference(context, FILE, "remember_me", false);
    }

    public static void saveRememberMe(Context context, boolean rememberMe) {
        SharedPreferenceUtil.savePreference(context, FILE, "remember_me", rememberMe);
    }

    public static void saveAutoLogin(Context context, boolean autoLogin) {
        SharedPreferenceUtil.savePreference(context, FILE, "auto_login", autoLogin);
    }

    public static String getUserName(Context context) {
        // An empty string means no saved name; getPassword works the same way.
        return (String) SharedPreferenceUtil.getPreference(context, FILE, "user_name", "");
    }

    public static void saveUserName(Context context, String userName) {
        SharedPreferenceUtil.savePreference(context, FILE, "user_name", userName);
    }

    public static String getPassword(Context context) {
        return (String) SharedPreferenceUtil.getPreference(context, FILE, "password", "");
    }

    public static void savePassword(Context context, String password) {
        SharedPreferenceUtil.savePreference(context, FILE, "password", password);
    }
}
