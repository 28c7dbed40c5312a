package com.videogo.openapi;

import android.graphics.Canvas;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.galsalor.emergency.stub.camera.DeviceRecords;

import java.util.Calendar;

import static com.videogo.openapi.EZConstants.EZRealPlayConstants.*;

/**
 * Stand-in for the Ezviz open SDK's player of one camera (serial, camera number). It reports to the
 * handler as a device would (codes in EZConstants.EZRealPlayConstants): live play succeeds when the
 * SDK is initialised, the serial valid and a SurfaceHolder set, and then paints the picture (a
 * plain grey, lighter in HD) into that holder 25 times a second; playback plays the camera's
 * recordings from the start time, and getOSDTime gives the recorded time being played, advancing
 * with the clock and skipping the parts without recordings.
 */
public class EZPlayer {
    private final String serial;
    private final int cameraNo;
    private volatile Handler handler;
    private volatile SurfaceHolder holder;
    private volatile Thread live;
    private volatile long playbackFrom = -1;
    private long playbackTo;
    private long playbackStarted;

    EZPlayer(String serial, int cameraNo) {
        this.serial = serial;
        this.cameraNo = cameraNo;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean setSurfaceHold(SurfaceHolder holder) {
        this.holder = holder;
        return true;
    }

    public boolean startRealPlay() {
        Thread thread = new Thread(() -> {
            boolean ok = EZOpenSDK.ready(serial) && holder != null;
            send(ok ? MSG_REALPLAY_PLAY_SUCCESS : MSG_REALPLAY_PLAY_FAIL);
            int color = EZOpenSDK.getInstance().getVideoLevel(serial, cameraNo) == 2 ? 0xFFA0A0A0 : 0xFF808080;
            while (ok && live == Thread.currentThread()) {
                paint(color);
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        live = thread;
        thread.start();
        return true;
    }

    public boolean stopRealPlay() {
        boolean playing = live != null;
        live = null;
        return playing;
    }

    public boolean startPlayback(Calendar start, Calendar end) {
        if (!EZOpenSDK.ready(serial)) {
            send(MSG_REMOTEPLAYBACK_PLAY_FAIL);
            return false;
        }
        playbackTo = end.getTimeInMillis() / 1000;
        playbackStarted = System.currentTimeMillis();
        playbackFrom = start.getTimeInMillis() / 1000;
        send(MSG_REMOTEPLAYBACK_PLAY_SUCCESS);
        return true;
    }

    public boolean stopPlayback() {
        boolean playing = playbackFrom >= 0;
        playbackFrom = -1;
        return playing;
    }

    public Calendar getOSDTime() {
        long from = playbackFrom;
        if (from < 0) {
            return null;
        }
        long time = DeviceRecords.advance(serial, cameraNo, from, (System.currentTimeMillis() - playbackStarted) / 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Math.min(time, playbackTo) * 1000);
        return calendar;
    }

    public void release() {
        stopRealPlay();
        stopPlayback();
        handler = null;
    }

    private void send(int what) {
        Handler target = handler;
        if (target != null) {
            target.sendEmptyMessage(what);
        }
    }

    private void paint(int color) {
        SurfaceHolder target = holder;
        if (target == null || target.getSurface() == null || !target.getSurface().isValid()) {
            return;
        }
        Canvas canvas = target.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(color);
            target.unlockCanvasAndPost(canvas);
        }
    }
}
