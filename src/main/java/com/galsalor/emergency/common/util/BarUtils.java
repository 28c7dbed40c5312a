/*
 * Inserts a colored view as the first child of a root layout, sized to the system status bar
 * height.
 */
package com.galsalor.emergency.common.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 透明状态栏下，在根布局顶部放一条与状态栏等高的色块
 */
public class BarUtils {

    public static void adjustStatusBar(Activity activity, ViewGroup rootView, int color) {
        // Looks up the platform dimension by name; when it is not found the ID is 0 and the bar
        // gets zero height.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        View statusBar = new View(activity);
        statusBar.setBackgroundColor(color);
        // Index 0 places the bar before the existing children, so in a vertical LinearLayout it
        // pushes the content below it.
        rootView.addView(statusBar, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
