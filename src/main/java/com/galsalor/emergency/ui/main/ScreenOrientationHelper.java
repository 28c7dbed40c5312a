package com.galsalor.emergency.ui.main;

import android.app.Activity;

import com.videogo.widget.CheckTextButton;

// SKELETON: to be completed
public class ScreenOrientationHelper {
    public ScreenOrientationHelper(Activity activity, CheckTextButton portraitButton, CheckTextButton landscapeButton) {
    }

    public void enableSensorOrientation() {
    }

    public void postOnStop() {
    }
}
