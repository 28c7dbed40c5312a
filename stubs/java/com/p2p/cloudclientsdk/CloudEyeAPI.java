package com.p2p.cloudclientsdk;

// SKELETON: stand-in for the P2P camera SDK, to be completed
public class CloudEyeAPI {
    public static long loginP2P(String server, String serial, String user, String password, int timeout) {
        return 0;
    }

    public static boolean setStreamDataCallBack(long handle, Object callback) {
        return false;
    }

    public static boolean realPlay(long handle, int streamType, int channelNo, int streamFormat) {
        return false;
    }

    public static boolean stopRealPlay(long handle, int streamType, int channelNo, int streamFormat) {
        return false;
    }

    public static boolean logout(long handle) {
        return false;
    }

    public static boolean replay(long handle, int type, int channelNo, long startTime, int streamType) {
        return false;
    }

    public static int getResponse() {
        return 0;
    }

    public static boolean findFile(long handle, byte fileType, int channelNo, long startTime, long endTime, int type) {
        return false;
    }

    public static boolean stopReplay(long handle, int replayId) {
        return false;
    }
}
