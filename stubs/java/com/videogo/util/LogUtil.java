package com.videogo.util;

import android.util.Log;

/**
 * Stand-in for the Ezviz open SDK utility (the SDK is not served by any registry).
 */
public class LogUtil {
    public static void infoLog(String tag, String msg) {
        Log.i(tag, msg);
    }
}
