package com.galsalor.emergency.ui.widget;

import android.support.v4.app.DialogFragment;

// SKELETON: to be completed
public class TimePicker extends DialogFragment {
    public void setCallback(CallbackAdapter callback) {
    }

    public static class CallbackAdapter {
        public void onOKClick(int startHour, int startMinute, int endHour, int endMinute) {
        }
    }
}
