package com.videogo.util;

import android.util.Log;

// SKELETON: stand-in for the Ezviz SDK, to be completed
public class LogUtil {
    public static void infoLog(String tag, String msg) {
        Log.i(tag, msg);
    }
}
