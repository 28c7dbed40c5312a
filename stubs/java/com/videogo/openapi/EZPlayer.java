package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

import java.util.Calendar;

// SKELETON: stand-in for the Ezviz SDK, to be completed
public class EZPlayer {
    public void setHandler(Handler handler) {
    }

    public boolean setSurfaceHold(SurfaceHolder holder) {
        return true;
    }

    public boolean startPlayback(Calendar start, Calendar end) {
        return false;
    }

    public boolean stopPlayback() {
        return false;
    }

    public Calendar getOSDTime() {
        return null;
    }
}
