package com.videogo.openapi;

/**
 * Stand-in for the Ezviz open SDK's constants (the SDK is not served by any registry).
 */
public class EZConstants {
    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET, VIDEO_LEVEL_BALANCED, VIDEO_LEVEL_HD
    }

    /** What an EZPlayer sends to its handler (Message.what) */
    public static class EZRealPlayConstants {
        /** 预览成功 */
        public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
        /** 预览失败（SDK 未初始化、序列号无效或没有 SurfaceHolder） */
        public static final int MSG_REALPLAY_PLAY_FAIL = 103;
        /** 回放成功 */
        public static final int MSG_REMOTEPLAYBACK_PLAY_SUCCESS = 205;
        /** 回放失败 */
        public static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;
    }
}
