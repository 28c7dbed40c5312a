/*
 * Runs ReplayVideoActivity under Robolectric for cameras built from JSON with a type and a serial.
 * DeviceRecords gives each serial's recorded parts per day as start and end epoch seconds. The
 * tests read the screen through the time text, the date button, the pause icon and the rectangles
 * the time ruler draws, and they wait with ServerRule.waitUntil because playback shows up
 * asynchronously. A pass-through video/avc decoder counts frames. Each test follows the same
 * order: open, wait for records or playback, pause, then change the day, drag the ruler or pick a
 * date. tearDown destroys the controller after a short sleep.
 */
package com.galsalor.emergency.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.model.CameraInfo;
import com.galsalor.emergency.stub.camera.DeviceRecords;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.videogo.openapi.EZOpenSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.galsalor.emergency.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Replay through the camera stand-ins. Ruler scale at density 1: 30 s a pixel.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayVideoActivityTest {
    /**
     * This counter is static, so it keeps counting across tests. It is only read as a difference
     * from a value taken before open.
     */
    private static final AtomicInteger decoded = new AtomicInteger();
    private ActivityController<ReplayVideoActivity> controller;
    private ReplayVideoActivity activity;
    private String serial;

    @Before
    public void setUp() {
        // DateUtils.isToday reads Robolectric's clock
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Registers an H.264 decoder with 64 KiB input and output buffers that copies each input
        // buffer to the output and counts it. Decoding can then be observed without real video.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> {
            decoded.incrementAndGet();
            out.put(in);
        }));
        // the live screen has set up the Ezviz SDK before it opens the replay
        EZOpenSDK.initLib(RuntimeEnvironment.getApplication(), "ezkey-demo");
    }

    @After
    public void tearDown() throws InterruptedException {
        // lets the screen's queued SDK calls run first, so that onDestroy stops the last replay
        Thread.sleep(300);
        // Pause, stop and destroy run in lifecycle order on the controller from the test's last
        // open call.
        controller.pause().stop().destroy();
    }

    /**
     * The serial goes into ipAddress and is also kept in a field, so rulerShowsRecordsOf asks
     * DeviceRecords about the same device on channel 1, as set in the JSON.
     */
    private void open(int type, String serial) {
        this.serial = serial;
        CameraInfo camera = new Gson().fromJson("{cameraType:" + type + ",channelNumber:1,ipAddress:'" + serial
                + "',username:'admin',userPassword:'admin123'}", CameraInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplayVideoActivity.class).putExtra("CameraInfo", camera);
        controller = Robolectric.buildActivity(ReplayVideoActivity.class, intent).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Gives local midnight of today plus dayOffset days, in epoch seconds. Milliseconds are not
     * cleared, but the division drops them. Calendar.add moves by calendar days, so -1 gives
     * yesterday's 00:00:00 even across a daylight-saving change.
     */
    private static long midnight(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Formats in the default time zone, the same zone midnight counts days in, so a record's start
     * formatted "HH:mm:ss" is the clock text the screen should show.
     */
    private static String format(String pattern, long epochSec) {
        return new SimpleDateFormat(pattern).format(new Date(epochSec * 1000));
    }

    private int pauseIcon() {
        // Tells play from pause by the resource id Robolectric recorded when the drawable was
        // loaded.
        return shadowOf(((ImageView) activity.findViewById(R.id.pause_imageview)).getDrawable()).getCreatedFromResId();
    }

    /** Pauses and lets the frames or clock ticks in flight land, so they cannot move the date being changed. */
    private void pause() throws InterruptedException {
        click(R.id.pause_imageview);
        // The sleep gives frames and clock ticks that are already posted time to arrive before the
        // icon is checked.
        Thread.sleep(1200);
        waitUntil(() -> true);
        assertEquals(R.drawable.replay_control_play, pauseIcon());
    }

    /** Whether the ruler's record bars have the places and lengths of the camera's records of that day. */
    private boolean rulerShowsRecordsOf(int dayOffset) {
        // Gets the record parts of channel 1 for that local day, each as start and end epoch
        // seconds.
        List<long[]> parts = DeviceRecords.ofDay(serial, 1, midnight(dayOffset));
        Canvas canvas = new Canvas();
        // Drawing into a Robolectric canvas records each drawRect. Only rectangles with a top
        // above zero count as record bars.
        activity.findViewById(R.id.time_ruler_view).draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<ShadowCanvas.RectPaintHistoryEvent> bars = new ArrayList<>();
        for (int i = 0; i < shadow.getRectPaintHistoryCount(); i++) {
            if (shadow.getDrawnRect(i).top > 0) bars.add(shadow.getDrawnRect(i));
        }
        // The bar count must equal the part count. Positions are compared relative to the first
        // bar, so the ruler's scroll offset does not matter.
        if (bars.size() != parts.size()) return false;
        for (int i = 0; i < bars.size(); i++) {
            // Pixels times 30 gives seconds. A bar starting 120 px after the first must start 3600
            // s after the first part, and a 4 px wide bar must span 120 s, each within 2 s.
            if (Math.abs((bars.get(i).left - bars.get(0).left) * 30 - (parts.get(i)[0] - parts.get(0)[0])) > 2
                    || Math.abs((bars.get(i).right - bars.get(i).left) * 30 - (parts.get(i)[1] - parts.get(i)[0])) > 2) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void p2pReplayDecodesRecordedFramesAndMovesTheClock() throws InterruptedException {
        int before = decoded.get();
        open(0, "P2P0001");
        waitUntil(() -> rulerShowsRecordsOf(0));
        // This is the start second of the part DeviceRecords.partFrom returns for today's
        // midnight. The clock must first show that second and then the next one, which proves
        // playback moves.
        long first = DeviceRecords.partFrom(serial, 1, midnight(0))[0];
        waitUntil(() -> text(R.id.timestamp_text_view).equals(format("HH:mm:ss", first)));
        waitUntil(() -> text(R.id.timestamp_text_view).equals(format("HH:mm:ss", first + 1)));
        // The count is compared with the value taken before open because the counter is shared by
        // every test.
        assertTrue(decoded.get() > before);
        assertEquals(R.drawable.replay_control_pause, pauseIcon());

        pause();
        String paused = text(R.id.timestamp_text_view);
        // The clock text must not change during two seconds of pause. Pressing the same button
        // again must move the clock and bring back the pause icon.
        Thread.sleep(2000);
        waitUntil(() -> true);
        assertEquals(paused, text(R.id.timestamp_text_view));
        click(R.id.pause_imageview);
        waitUntil(() -> !text(R.id.timestamp_text_view).equals(paused));
        assertEquals(R.drawable.replay_control_pause, pauseIcon());
    }

    @Test
    public void p2pPreviousDayShowsItsRecordsAndNextReturnsToToday() throws InterruptedException {
        open(2, "NAT101005");
        // Waits for the pause icon, the sign that playback is running, before pausing and moving
        // the day.
        waitUntil(() -> pauseIcon() == R.drawable.replay_control_pause);
        pause();
        click(R.id.previous_button);
        // Previous moves the date button to yesterday and enables next. Next then returns to today
        // and is disabled again, so no day after today can be reached.
        assertEquals(format("yyyy-MM-dd", midnight(-1)), text(R.id.date_button));
        assertTrue(activity.findViewById(R.id.next_button).isEnabled());
        waitUntil(() -> rulerShowsRecordsOf(-1));
        long first = DeviceRecords.partFrom(serial, 1, midnight(-1))[0];
        // Playback of the previous day starts in that day's own first part and keeps running.
        waitUntil(() -> text(R.id.timestamp_text_view).equals(format("HH:mm:ss", first + 1)));

        click(R.id.next_button);
        assertEquals(format("yyyy-MM-dd", midnight(0)), text(R.id.date_button));
        assertFalse(activity.findViewById(R.id.next_button).isEnabled());
    }

    @Test
    public void ezvizRecordsReachTheRulerAndDaysMoveFromTheShownDay() throws InterruptedException {
        open(1, "EZV101003");
        waitUntil(() -> rulerShowsRecordsOf(0));
        pause();
        click(R.id.previous_button);
        waitUntil(() -> rulerShowsRecordsOf(-1));

        // Two previous clicks followed by two next clicks land back on today, so each click moves
        // one day from the day shown rather than from today.
        click(R.id.previous_button);
        assertEquals(format("yyyy-MM-dd", midnight(-2)), text(R.id.date_button));
        click(R.id.next_button);
        click(R.id.next_button);
        assertEquals(format("yyyy-MM-dd", midnight(0)), text(R.id.date_button));
        assertFalse(activity.findViewById(R.id.next_button).isEnabled());
    }

    @Test
    public void rulerDragSeeksToThatSecondOfTheShownDay() throws InterruptedException {
        open(1, "EZV101004");
        waitUntil(() -> rulerShowsRecordsOf(0));
        pause();
        click(R.id.previous_button);
        // Changing the day restarts playback, so the test waits for the clock to leave its old
        // text before reading the time it drags from.
        String shown = text(R.id.timestamp_text_view);
        waitUntil(() -> !text(R.id.timestamp_text_view).equals(shown));

        // drag to the middle of a record of that day: 1 px of finger to the right is 30 s back
        String[] hms = text(R.id.timestamp_text_view).split(":");
        // Converts the shown time to seconds since midnight; for example, 10:20:30 gives 37230.
        int now = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        int px = 0;
        // For each of yesterday's parts, px is the pixel offset from the current time to the
        // part's middle, at 30 s a pixel. The first part whose middle is more than 10 px away is
        // used, so the drag really moves the ruler. If no part is that far away, the last part's
        // offset stays.
        for (long[] part : DeviceRecords.ofDay(serial, 1, midnight(-1))) {
            px = (int) ((now - ((part[0] + part[1]) / 2 - midnight(-1))) / 30);
            if (Math.abs(px) > 10) break;
        }
        // Dragging right by px moves time back by px × 30 s. For example, now at 37230 with px 40
        // gives 36030, which is yesterday's 10:00:30.
        long target = midnight(-1) + now - px * 30L;
        View ruler = activity.findViewById(R.id.time_ruler_view);
        // The gesture starts at the ruler's horizontal centre at y 10, and the move and up events
        // both land at x + px.
        float x = ruler.getWidth() / 2f;
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, x + px, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, x + px, 10, 0));
        // The clock shows the target second right after ACTION_UP, before any new frame plays.
        assertEquals(format("HH:mm:ss", target), text(R.id.timestamp_text_view));
        // playback goes on from there
        waitUntil(() -> text(R.id.timestamp_text_view).equals(format("HH:mm:ss", target + 1)));

        click(R.id.next_button);
        assertEquals(format("yyyy-MM-dd", midnight(0)), text(R.id.date_button));
        assertFalse(activity.findViewById(R.id.next_button).isEnabled());
    }

    @Test
    public void dateButtonReplaysTheDayPickedInTheCalendar() throws InterruptedException {
        open(0, "P2P0002");
        waitUntil(() -> pauseIcon() == R.drawable.replay_control_pause);
        pause();
        click(R.id.date_button);
        // The date button starts CalendarActivity for a result. The test then runs that calendar
        // itself and hands its result back with receiveResult, as the system would after the
        // calendar finishes.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CalendarActivity.class.getName(), started.getComponent().getClassName());

        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, started).setup().get();
        MaterialCalendarView month = calendar.findViewById(R.id.calendarView);
        month.getLeftArrow().performClick();
        CalendarActivityTest.findByText(month, "15").performClick();
        calendar.findViewById(R.id.save).performClick();
        // Returns the calendar's own result code and intent, so the replay screen receives exactly
        // what the calendar produced.
        shadowOf(activity).receiveResult(started, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());

        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.MONTH, -1);
        picked.set(Calendar.DAY_OF_MONTH, 15);
        // picked is the 15th of last month at the current time of day. The difference in seconds
        // divided by 86400 and rounded gives whole days even across a daylight-saving hour. For
        // example, today the 10th after a 30-day month gives -25.
        int days = (int) Math.round((picked.getTimeInMillis() / 1000 - System.currentTimeMillis() / 1000) / 86400.0);
        assertEquals(format("yyyy-MM-dd", midnight(days)), text(R.id.date_button));
        waitUntil(() -> rulerShowsRecordsOf(days));
    }

    @Test
    public void fullScreenAndPortraitButtonsTurnTheScreen() {
        open(-1, "P2P0001");
        // Robolectric does not rotate the screen by itself, so after each button the test applies
        // the matching configuration change and then checks the flags and button visibility.
        click(R.id.fullscreen_textbutton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_textbutton).getVisibility());

        click(R.id.portrait_imageview);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Configuration portrait = new Configuration(land);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullscreen_textbutton).getVisibility());

        // These four controls are expected to do nothing but show the same toast text.
        for (int id : new int[]{R.id.recording_imageview, R.id.screenshot_imageview, R.id.back_imageview, R.id.forward_imageview}) {
            click(id);
            assertEquals("待开发", ShadowToast.getTextOfLatestToast());
        }
    }
}
