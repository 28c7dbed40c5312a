package com.galsalor.emergency.ui.video.ez.realplay;

import com.galsalor.emergency.model.CameraInfo;
import com.galsalor.emergency.ui.video.MySurfaceView;
import com.videogo.openapi.EZConstants;

// SKELETON: to be completed
public class EZRealPlayManager {
    public void setPlayEvent(PlayEvent playEvent) {
    }

    public void init(MySurfaceView surfaceView, CameraInfo cameraInfo) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void setQuality(EZConstants.EZVideoLevel videoLevel) {
    }

    public interface PlayEvent {
        void onPlaySuccess();

        void onPlayFail();

        void onStopEvent();
    }
}
