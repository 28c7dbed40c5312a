package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Stand-in for material-calendarview 2.x: the month title, given the month's first day.
 */
public interface TitleFormatter {
    CharSequence format(CalendarDay day);
}
