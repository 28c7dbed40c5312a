/*
 * Lets the user pick a day and returns it to the calling screen. An optional timestamp extra seeds
 * the current date, and selecting a day replaces it. The back arrow, the save icon and the system
 * back key all do the same thing: they put the date under "CURRENTDATE" in a result intent, set
 * RESULT_OK and finish. If no day was chosen and no timestamp was given, that extra carries null.
 */
package com.galsalor.emergency.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarActivity extends BaseActivity implements OnDateSelectedListener {
    public static final int REQUEST_CODE = 0;
    public static final String TIMESTAMP = "timeStamp";
    private static final String TAG = CalendarActivity.class.getSimpleName();
    private MaterialCalendarView mCalendarView;
    private AppCompatImageView mSaveImageView;
    private AppCompatImageView mNavigationBack;
    private Date mCurrentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_calendar;
    }

    @Override
    protected void initUIComponent() {
        mCalendarView = findViewById(R.id.calendarView);
        mSaveImageView = findViewById(R.id.save);
        mNavigationBack = findViewById(R.id.navigation_back);
        // The title joins the year and CalendarDay's month with no padding. For example, month 3
        // shows as "<year>-3".
        mCalendarView.setTitleFormatter(day -> day.getYear() + "-" + (day.getMonth()));
        String weekArray[] = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        mCalendarView.setWeekDayLabels(weekArray);
        mCalendarView.setSelectionColor(Color.parseColor("#083373"));
        // The arrows are made fully transparent rather than removed from the layout.
        mCalendarView.getLeftArrow().setAlpha(0);
        mCalendarView.getRightArrow().setAlpha(0);
    }

    @Override
    protected void processLogic() {
        // Works together with the white status bar colour returned by getStatusBarColor.
        statusBarLightMode(this);
    }

    @Override
    protected void setListener() {
        mCalendarView.setOnDateChangedListener(this);
        // The result intent's target class is never started. Only its extras reach the caller
        // through setResult.
        mNavigationBack.setOnClickListener(v -> {
            Intent intent = new Intent(CalendarActivity.this, ReplayVideoActivity.class);
            intent.putExtra("CURRENTDATE", mCurrentDate);
            setResult(RESULT_OK, intent);
            finish();
        });
        mSaveImageView.setOnClickListener(v -> {
            Intent intent = new Intent(CalendarActivity.this, ReplayVideoActivity.class);
            intent.putExtra("CURRENTDATE", mCurrentDate);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    /**
     * super is not called, so the result is always set before finish() and the caller gets
     * RESULT_OK on a system back press too.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CalendarActivity.this, ReplayVideoActivity.class);
        intent.putExtra("CURRENTDATE", mCurrentDate);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void getExtraParams() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A timestamp of 0 is treated the same as a missing one, which leaves mCurrentDate
            // null.
            long timeStamp = extras.getLong(TIMESTAMP, 0);
            if (timeStamp != 0) {
                mCurrentDate = new Date(timeStamp);
            }
        }
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Deselection events are ignored, so the last selected day is kept.
        if (selected) {
            // GregorianCalendar months are zero-based, so CalendarDay's month is shifted down by
            // one. For example, month 3 becomes index 2.
            mCurrentDate = new GregorianCalendar(date.getYear(), date.getMonth() - 1, date.getDay()).getTime();
        }
    }
}
