/*
 * Keeps the activity's requested orientation and the checked state of the full-screen buttons in
 * step. Both buttons request landscape. After enableSensorOrientation, the listener maps device
 * angles to portrait or either landscape, and setOrientation updates the buttons and the activity
 * together. postOnStop turns the listener off again.
 */
package com.galsalor.emergency.ui.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.videogo.widget.CheckTextButton;

/**
 * 屏幕方向的辅助类：全屏按钮切到横屏；enableSensorOrientation 后随设备转动切换横竖屏，postOnStop 注销监听。
 * 按钮选中表示横屏。
 */
public class ScreenOrientationHelper {
    private final Activity activity;
    /**
     * Either button may be null, and every loop over this array skips null entries.
     */
    private final CheckTextButton[] buttons;
    private final OrientationEventListener orientationListener;
    /**
     * -1 matches none of the three orientations the listener produces, so the first valid sensor
     * reading is always applied.
     */
    private int sensorOrientation = -1;

    public ScreenOrientationHelper(Activity activity, CheckTextButton fullScreenButton, CheckTextButton fullScreenButton2) {
        this.activity = activity;
        buttons = new CheckTextButton[]{fullScreenButton, fullScreenButton2};
        for (CheckTextButton button : buttons) {
            if (button != null) {
                button.setOnClickListener(v -> setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
            }
        }
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                int orientation;
                // For example, 90 degrees gives reverse landscape, 270 gives landscape, and 10 or
                // 350 give portrait; 45 or 180 fall in the gaps and change nothing.
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                } else if (degrees > 60 && degrees < 120) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (degrees > 240 && degrees < 300) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (degrees < 30 || degrees > 330) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    return;
                }
                // 只在设备转到另一方向时切换，按钮选的方向不会马上被改回
                if (orientation != sensorOrientation) {
                    sensorOrientation = orientation;
                    setOrientation(orientation);
                }
            }
        };
    }

    public void enableSensorOrientation() {
        // On a device that cannot detect orientation, the listener stays off and only the buttons
        // change the orientation.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public void postOnStop() {
        orientationListener.disable();
    }

    private void setOrientation(int orientation) {
        for (CheckTextButton button : buttons) {
            if (button != null) {
                // Both landscape variants check the buttons, and only portrait clears them.
                button.setChecked(orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        activity.setRequestedOrientation(orientation);
    }
}
