/*
 * Wraps one EZOpenSDK player for a camera's live view. init must be called before start. start
 * builds the player on first use from the stored camera and surface, and later calls reuse it
 * until destroy releases it. SDK result messages reach the PlayEvent listener on the main thread
 * through the handler, and stop reports its own event the same way.
 */
package com.galsalor.emergency.ui.video.ez.realplay;

import android.os.Handler;
import android.os.Looper;

import com.galsalor.emergency.model.CameraInfo;
import com.galsalor.emergency.ui.video.MySurfaceView;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.util.LogUtil;

/**
 * 萤石云摄像头实时预览：init 只保存参数（此时 SDK 可能尚未 initLib），start 时才创建播放器。
 * 播放结果经 PlayEvent 在主线程回调。
 */
public class EZRealPlayManager {
    private static final String TAG = "EZRealPlayManager";

    private PlayEvent playEvent;
    private MySurfaceView surfaceView;
    private CameraInfo cameraInfo;
    private EZPlayer player;

    /**
     * Message codes other than play success and play fail are consumed and ignored. Every message
     * is also ignored while no listener is set.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (playEvent != null) {
            if (msg.what == EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS) {
                playEvent.onPlaySuccess();
            } else if (msg.what == EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL) {
                playEvent.onPlayFail();
            }
        }
        return true;
    });

    public void setPlayEvent(PlayEvent playEvent) {
        this.playEvent = playEvent;
    }

    public void init(MySurfaceView surfaceView, CameraInfo cameraInfo) {
        this.surfaceView = surfaceView;
        this.cameraInfo = cameraInfo;
    }

    public void start() {
        if (cameraInfo == null) {
            return;
        }
        // The surface view from init is read only here, when the player is created, so it must be
        // set before the first start.
        if (player == null) {
            player = EZOpenSDK.getInstance().createPlayer(cameraInfo.getIpAddress(), cameraInfo.getChannelNumber());
            player.setHandler(handler);
            player.setSurfaceHold(surfaceView.getHolder());
        }
        player.startRealPlay();
    }

    public void stop() {
        // The stop event is posted only when the SDK reports that the stop succeeded.
        if (player != null && player.stopRealPlay()) {
            handler.post(() -> {
                if (playEvent != null) playEvent.onStopEvent();
            });
        }
    }

    public void destroy() {
        if (player != null) {
            player.release();
            // Cleared so that a later start creates a fresh player.
            player = null;
        }
    }

    /**
     * 切换设备码流清晰度，正在预览时重新开始预览
     */
    public void setQuality(EZConstants.EZVideoLevel videoLevel) {
        if (cameraInfo == null) {
            return;
        }
        try {
            // The enum's ordinal is passed to the SDK as the level number.
            EZOpenSDK.getInstance().setVideoLevel(cameraInfo.getIpAddress(), cameraInfo.getChannelNumber(), videoLevel.ordinal());
            // Restarts only when a stop succeeded, so a player that was not playing stays stopped.
            if (player != null && player.stopRealPlay()) {
                player.startRealPlay();
            }
        } catch (BaseException e) {
            LogUtil.infoLog(TAG, "setVideoLevel: " + e.getMessage());
        }
    }

    public interface PlayEvent {
        void onPlaySuccess();

        void onPlayFail();

        void onStopEvent();
    }
}
