package com.prolificinteractive.materialcalendarview;

// SKELETON: stand-in for material-calendarview, to be completed
public class CalendarDay {
    public int getYear() {
        return 0;
    }

    public int getMonth() {
        return 0;
    }

    public int getDay() {
        return 0;
    }
}
