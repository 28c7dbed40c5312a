/*
 * Shows two 24-hour pickers. On OK it dismisses itself and passes the start and end hour and
 * minute to the callback as picked, with no check that the end comes after the start. Cancel only
 * dismisses, so the callback hears nothing then.
 */
package com.galsalor.emergency.ui.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsalor.emergency.R;

/**
 * 选择一个时段：开始和结束的时、分
 */
public class TimePicker extends DialogFragment {
    /**
     * A no-op default, so OK works even without setCallback.
     */
    private CallbackAdapter callback = new CallbackAdapter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_time_picker, container, false);
        android.widget.TimePicker start = view.findViewById(R.id.time_picker_start);
        android.widget.TimePicker end = view.findViewById(R.id.time_picker_end);
        start.setIs24HourView(true);
        end.setIs24HourView(true);
        view.findViewById(R.id.time_picker_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.time_picker_ok).setOnClickListener(v -> {
            dismiss();
            // Hours range 0–23 and minutes 0–59; a pick of 22:30 to 06:00 arrives as 22, 30, 6, 0.
            callback.onOKClick(start.getHour(), start.getMinute(), end.getHour(), end.getMinute());
        });
        return view;
    }

    public void setCallback(CallbackAdapter callback) {
        this.callback = callback;
    }

    public static class CallbackAdapter {
        public void onOKClick(int startHour, int startMinute, int endHour, int endMinute) {
        }
    }
}
