package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.util.Calendar;

/**
 * Stand-in for material-calendarview 2.x MaterialCalendarView: a month view built in code. A title row
 * whose left/right arrows move between months, a week-day row starting on Monday, and a 6 x 7 grid of
 * days; a click on a day selects it and tells the OnDateSelectedListener. Starts on the current month.
 */
public class MaterialCalendarView extends LinearLayout {
    private final TextView title;
    private final TextView leftArrow;
    private final TextView rightArrow;
    private final TextView[] weekDayViews = new TextView[7];
    private final TextView[] dayViews = new TextView[42];
    private final Calendar month = Calendar.getInstance();
    /**
     * The default title is the year and month number joined by a hyphen, where the library's
     * default formatter shows the month name and year.
     */
    private TitleFormatter titleFormatter = day -> day.getYear() + "-" + day.getMonth();
    private int selectionColor = Color.GRAY;
    private CalendarDay selectedDay;
    private OnDateSelectedListener listener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    /**
     * attrs goes only to LinearLayout, so calendar XML attributes the library reads, such as
     * mcv_selectionColor, have no effect here.
     */
    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = addRow();
        leftArrow = addCell(header, "<");
        title = addCell(header, null);
        rightArrow = addCell(header, ">");
        leftArrow.setOnClickListener(v -> moveMonth(-1));
        rightArrow.setOnClickListener(v -> moveMonth(1));
        LinearLayout weekRow = addRow();
        // Monday always comes first with these fixed labels, whereas the library takes the first
        // weekday and the day names from the locale unless set.
        String[] labels = {"一", "二", "三", "四", "五", "六", "日"};
        for (int i = 0; i < 7; i++) {
            weekDayViews[i] = addCell(weekRow, labels[i]);
            weekDayViews[i].setTextSize(12);
        }
        for (int i = 0; i < dayViews.length; i++) {
            LinearLayout row = i % 7 == 0 ? addRow() : (LinearLayout) getChildAt(getChildCount() - 1);
            dayViews[i] = addCell(row, null);
            dayViews[i].setOnClickListener(this::onDayClick);
        }
        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * getResources().getDisplayMetrics().density)));
        return row;
    }

    private TextView addCell(LinearLayout row, CharSequence text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.BLACK);
        cell.setText(text);
        row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return cell;
    }

    private void moveMonth(int offset) {
        month.add(Calendar.MONTH, offset);
        showMonth();
    }

    private void onDayClick(View v) {
        CalendarDay day = (CalendarDay) v.getTag();
        if (day == null) return;
        selectedDay = day;
        showMonth();
        if (listener != null) listener.onDateSelected(this, day, true);
    }

    private void showMonth() {
        int year = month.get(Calendar.YEAR);
        int monthOfYear = month.get(Calendar.MONTH) + 1;
        title.setText(titleFormatter.format(CalendarDay.from(year, monthOfYear, 1)));
        // 星期一在第一列
        int offset = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayViews.length; i++) {
            int d = i - offset + 1;
            CalendarDay day = d >= 1 && d <= days ? CalendarDay.from(year, monthOfYear, d) : null;
            boolean selected = day != null && day.equals(selectedDay);
            dayViews[i].setTag(day);
            dayViews[i].setText(day == null ? null : String.valueOf(d));
            dayViews[i].setBackgroundColor(selected ? selectionColor : Color.TRANSPARENT);
            dayViews[i].setTextColor(selected ? Color.WHITE : Color.BLACK);
        }
    }

    public void setTitleFormatter(TitleFormatter formatter) {
        titleFormatter = formatter;
        showMonth();
    }

    public void setWeekDayLabels(CharSequence[] labels) {
        for (int i = 0; i < 7; i++) {
            weekDayViews[i].setText(labels[i]);
        }
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        showMonth();
    }

    public View getLeftArrow() {
        return leftArrow;
    }

    public View getRightArrow() {
        return rightArrow;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }
}
