package com.prolificinteractive.materialcalendarview;

/**
 * Stand-in for material-calendarview 2.x CalendarDay: one day, month counted from 1.
 */
public final class CalendarDay {
    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Takes any numbers, while the library builds a LocalDate and throws on a day that does not
     * exist.
     */
    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && hashCode() == o.hashCode();
    }

    @Override
    public int hashCode() {
        return year * 10000 + month * 100 + day;
    }
}
