package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

// SKELETON: stand-in for material-calendarview, to be completed
public class MaterialCalendarView extends LinearLayout {
    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleFormatter(TitleFormatter formatter) {
    }

    public void setWeekDayLabels(CharSequence[] labels) {
    }

    public void setSelectionColor(int color) {
    }

    public View getLeftArrow() {
        return null;
    }

    public View getRightArrow() {
        return null;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
    }
}
