/*
 * Drives CalendarActivity under Robolectric, starting it with a fixed millisecond time in the
 * "timeStamp" extra, and checks the Date it hands back under "CURRENTDATE" with RESULT_OK. One
 * test moves the MaterialCalendarView back a month, checks the month title, taps day 15 and saves.
 * The other presses back without choosing a day and expects the start time unchanged. findByText
 * is a depth-first search over the view tree, and ReplayVideoActivityTest also uses it to tap
 * calendar days.
 */
package com.galsalor.emergency.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galsalor.emergency.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    /**
     * This is built in the default time zone with an hour and minute set. The back test expects
     * exactly this instant, so the activity must not cut off the time of day when nothing is
     * picked.
     */
    private static final long TIME_STAMP = new GregorianCalendar(2026, Calendar.MARCH, 10, 8, 30).getTimeInMillis();

    private CalendarActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("timeStamp", TIME_STAMP);
        // setup() takes the activity through create, start, resume and visible, so the calendar is
        // laid out before the tests look up its children.
        return Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
    }

    /**
     * Returns the first matching TextView in depth-first child order. It returns null when nothing
     * matches, so a caller that clicks the result fails with a NullPointerException rather than an
     * assertion message.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void returnsTheDayPickedInAnotherMonth() {
        CalendarActivity activity = open();
        MaterialCalendarView calendar = activity.findViewById(R.id.calendarView);
        calendar.getLeftArrow().performClick();
        Calendar month = Calendar.getInstance();
        // The previous month is counted from today's clock, not from TIME_STAMP, so the calendar
        // is expected to open on the current month.
        month.add(Calendar.MONTH, -1);
        // Calendar.MONTH is zero-based, so a month index of 2 is written as 3 without padding,
        // after the year and a dash.
        String title = month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
        assertNotNull("title of the previous month", findByText(calendar, title));
        findByText(calendar, "15").performClick();
        activity.findViewById(R.id.save).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The expected Date is midnight of the 15th in the default time zone, so a picked day
        // comes back with no time of day.
        Date expected = new GregorianCalendar(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 15).getTime();
        assertEquals(expected, shadow.getResultIntent().getSerializableExtra("CURRENTDATE"));
    }

    @Test
    public void backWithoutPickingReturnsTheGivenTime() {
        CalendarActivity activity = open();
        // Even without a pick, back still reports RESULT_OK rather than RESULT_CANCELED.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new Date(TIME_STAMP), shadowOf(activity).getResultIntent().getSerializableExtra("CURRENTDATE"));
    }
}
