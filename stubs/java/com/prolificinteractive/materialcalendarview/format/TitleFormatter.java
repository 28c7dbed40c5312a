package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

// SKELETON: stand-in for material-calendarview, to be completed
public interface TitleFormatter {
    CharSequence format(CalendarDay day);
}
