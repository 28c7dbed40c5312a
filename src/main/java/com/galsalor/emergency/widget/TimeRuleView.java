/*
 * Draws a ruler that scrolls under a fixed center cursor. xOf maps a second of the day to a pixel
 * by its offset from currentTime, so every drawing step shifts when currentTime changes. A
 * horizontal drag sets a new currentTime and tells the listener twice: once when the drag starts,
 * and once with the final value when the finger lifts. Taps that never pass the touch slop report
 * nothing. Both the drag and outside callers go through setCurrentTime, which clamps the value and
 * redraws.
 */
package com.galsalor.emergency.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 24小时时间尺：中间的竖线是当前时间（当天的秒数），左右拖动选择时间，录像时间段画成色块。
 * 每小时宽 HOUR_WIDTH_DP。
 */
public class TimeRuleView extends View {
    private static final int DAY_SECONDS = 24 * 3600;
    private static final int HOUR_WIDTH_DP = 120;

    private final float secondsPerPx;
    private final int touchSlop;
    private final Paint partPaint = new Paint();
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint();

    private int currentTime;
    private List<TimePart> timePartList = new ArrayList<>();
    private OnTimeChangedListener listener;

    private float downX;
    private int dragStartTime;
    private boolean dragging;

    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // With density 2, one hour is 240 px and each pixel is 15 s.
        secondsPerPx = 3600f / (HOUR_WIDTH_DP * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        partPaint.setColor(Color.parseColor("#802B7BE5"));
        scalePaint.setColor(Color.parseColor("#666666"));
        scalePaint.setTextSize(11 * density);
        cursorPaint.setColor(Color.parseColor("#E53935"));
        cursorPaint.setStrokeWidth(2 * density);
    }

    /**
     * 当前时间，超出当天的值取当天的首尾
     */
    public void setCurrentTime(int currentTime) {
        // For example, -50 becomes 0 and 90000 becomes 86399.
        this.currentTime = Math.max(0, Math.min(currentTime, DAY_SECONDS - 1));
        postInvalidate();
    }

    /**
     * 录像时间段；可在任意线程调用
     */
    public void setTimePartList(List<TimePart> timePartList) {
        // Copied, so later changes to the caller's list do not affect drawing.
        this.timePartList = new ArrayList<>(timePartList);
        postInvalidate();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    private float xOf(int seconds) {
        // With width 1080, currentTime 3600 and 15 s per px, second 7200 lands at 540 + 3600 / 15
        // = 780.
        return getWidth() / 2f + (seconds - currentTime) / secondsPerPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        for (TimePart part : timePartList) {
            // Recorded parts fill the lower half of the view.
            canvas.drawRect(xOf(part.startTime), h / 2f, xOf(part.endTime), h, partPaint);
        }
        // 每10分钟一条刻度，整点长一些并标上时间
        for (int s = 0; s <= DAY_SECONDS; s += 600) {
            float x = xOf(s);
            // Ticks outside the view are skipped. The loop also reaches DAY_SECONDS, so a final
            // 24:00 tick and label close the day.
            if (x < 0 || x > getWidth()) continue;
            boolean hour = s % 3600 == 0;
            canvas.drawLine(x, 0, x, hour ? h / 4f : h / 8f, scalePaint);
            if (hour) {
                canvas.drawText(String.format(Locale.US, "%02d:00", s / 3600), x + 4, h / 4f + scalePaint.getTextSize(), scalePaint);
            }
        }
        // Drawn last so the cursor stays on top of the parts and ticks.
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, h, cursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the gesture, so the move and up events follow.
                downX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging) {
                    // Moves below the slop are ignored, which keeps taps from changing the time.
                    if (Math.abs(dx) < touchSlop) return true;
                    dragging = true;
                    // dx still counts from downX, so the first update already includes the slop
                    // distance: with a 16 px slop and 15 s per px that is 240 s.
                    dragStartTime = currentTime;
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (listener != null) listener.onScroll();
                }
                // 手指右移，时间往回
                setCurrentTime(Math.round(dragStartTime - dx * secondsPerPx));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Recomputed from the last event's position, so the reported value matches
                    // where the finger left; a cancel reports as well.
                    setCurrentTime(Math.round(dragStartTime - (event.getX() - downX) * secondsPerPx));
                    if (listener != null) listener.onTimeChanged(currentTime);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public static class TimePart {
        public int startTime;
        public int endTime;
    }

    public interface OnTimeChangedListener {
        /**
         * 开始拖动
         */
        void onScroll();

        /**
         * 拖动结束，newTimeValue 为当天的秒数
         */
        void onTimeChanged(int newTimeValue);
    }
}
