/*
 * Tests TimeRuleView laid out at exactly 480 x 80 px. Synthetic touch drags drive the ruler, and
 * the listener appends "scroll" and each reported second to one list, so the tests check both
 * order and values. The tests cover the touch slop, clamping of times to the day, and where time
 * parts are drawn relative to the centre line.
 */
package com.galsalor.emergency.widget;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The ruler is 480 x 80 px; at density 1 an hour is 120 px, so 1 px is 30 s and the centre line is x = 240.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeRuleViewTest {
    private TimeRuleView ruler;
    /**
     * onScroll adds "scroll" and onTimeChanged adds the second as text, so a drag that reports
     * both leaves them in order at even and odd positions.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ruler = new TimeRuleView(parent.getContext());
        parent.addView(ruler, new FrameLayout.LayoutParams(480, 80));
        // Exact measure and layout give the ruler its 480 px width before any test, which places
        // its centre line at x = 240.
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 80);
        ruler.setOnTimeChangedListener(new TimeRuleView.OnTimeChangedListener() {
            @Override
            public void onScroll() {
                events.add("scroll");
            }

            @Override
            public void onTimeChanged(int newTimeValue) {
                events.add(String.valueOf(newTimeValue));
            }
        });
    }

    /**
     * Sends DOWN at the first x, a MOVE at each following x, and UP at the last. All events use y
     * = 40, with event times 0, 1, 2 and so on.
     */
    private void drag(float... xs) {
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], 40, 0));
        for (int i = 1; i < xs.length; i++) {
            ruler.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, xs[i], 40, 0));
        }
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], 40, 0));
    }

    @Test
    public void dragReportsStartAndSettledSecondOnce() {
        ruler.setCurrentTime(36000);
        // A 3 px move stays inside the touch slop, so no event is recorded.
        drag(240, 243);
        assertEquals("a tap within the touch slop seeks nothing", 0, events.size());
        // The finger moves 60 px left, and 60 × 30 s = 1800 s later gives 36000 + 1800 = 37800.
        // Only one "scroll" and one time are recorded, after the finger lifts.
        drag(240, 230, 200, 180);
        assertEquals(Arrays.asList("scroll", "37800"), events);
    }

    @Test
    public void currentTimeAndDragsStayWithinTheDay() {
        // 90000 is past the day's last second, so the time is clamped to 86399.
        ruler.setCurrentTime(90000);
        drag(240, 300);
        assertEquals("86399 - 60 px", "84599", events.get(1));
        // A 3000 px drag right is 90000 s back, so the time stops at 0; index 3 is the second
        // drag's time.
        drag(240, 480, 3240);
        assertEquals("0", events.get(3));
        // A 3240 px drag left is 97200 s forward, so the time stops at 86399.
        drag(240, -3000);
        assertEquals("86399", events.get(5));
    }

    @Test
    public void timePartsAreDrawnAtTheirSeconds() {
        TimeRuleView.TimePart early = new TimeRuleView.TimePart();
        early.startTime = 3600;
        early.endTime = 7200;
        TimeRuleView.TimePart current = new TimeRuleView.TimePart();
        current.startTime = 36000;
        current.endTime = 39600;
        ruler.setTimePartList(Arrays.asList(early, current));
        // At 37800 on the centre line, x = 240 + (t − 37800) / 30. The early part, 3600 to 7200,
        // maps to −900 to −780. The current part, 36000 to 39600, maps to 180 to 300.
        ruler.setCurrentTime(37800);
        Canvas canvas = new Canvas();
        ruler.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        // The count of 2 shows the early part is drawn even though it lies off the left edge.
        assertEquals(2, shadow.getRectPaintHistoryCount());
        assertRect(shadow.getDrawnRect(0), -900, -780);
        assertRect(shadow.getDrawnRect(1), 180, 300);
    }

    private static void assertRect(ShadowCanvas.RectPaintHistoryEvent rect, float left, float right) {
        assertEquals(left, rect.left, 0.01);
        assertEquals(right, rect.right, 0.01);
        // Every part's top is at y = 40, half the ruler's 80 px height.
        assertEquals(40, rect.top, 0.01);
    }
}
