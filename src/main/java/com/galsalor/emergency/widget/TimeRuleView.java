package com.galsalor.emergency.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

// SKELETON: to be completed
public class TimeRuleView extends View {
    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentTime(int currentTime) {
    }

    public void setTimePartList(List<TimePart> timePartList) {
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
    }

    public static class TimePart {
        public int startTime;
        public int endTime;
    }

    public interface OnTimeChangedListener {
        void onScorll();

        void onTimeChanged(int newTimeValue);
    }
}
