package com.videogo.util;

import android.content.Context;

// SKELETON: stand-in for the Ezviz SDK, to be completed
public class Utils {
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
