package com.prolificinteractive.materialcalendarview;

// SKELETON: stand-in for material-calendarview, to be completed
public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
