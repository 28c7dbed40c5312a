package com.videogo.util;

import android.content.Context;

/**
 * Stand-in for the Ezviz open SDK utility (the SDK is not served by any registry).
 */
public class Utils {
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
