package cn.jpush.android.api;

import android.content.Context;

// SKELETON: stand-in for the JPush SDK, to be completed
public class JPushInterface {
    public static void init(Context context) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }
}
