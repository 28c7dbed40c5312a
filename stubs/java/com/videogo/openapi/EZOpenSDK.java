package com.videogo.openapi;

import android.app.Application;

import com.galsalor.emergency.stub.camera.DeviceRecords;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Ezviz open SDK (a native SDK that no registry serves). Its devices are plain
 * stand-in cameras in process: a device serial is valid when it is letters and digits only, and a
 * camera's recordings come from DeviceRecords. Every device call needs initLib with an app key
 * first; otherwise it fails as a bad serial does (BaseException, or a FAIL message to the player's
 * handler, see EZConstants.EZRealPlayConstants).
 */
public class EZOpenSDK {
    private static final EZOpenSDK instance = new EZOpenSDK();
    private static volatile String appKey;
    private final Map<String, Integer> videoLevels = new ConcurrentHashMap<>();

    public static boolean initLib(Application application, String appKey) {
        if (application == null || appKey == null || appKey.isEmpty()) {
            return false;
        }
        EZOpenSDK.appKey = appKey;
        return true;
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo);
    }

    /** videoLevel: EZVideoLevel 的序号，0 流畅 1 均衡 2 高清；下次开始预览时生效 */
    public void setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        check(deviceSerial);
        videoLevels.put(deviceSerial + "/" + cameraNo, videoLevel);
    }

    int getVideoLevel(String deviceSerial, int cameraNo) {
        Integer level = videoLevels.get(deviceSerial + "/" + cameraNo);
        return level == null ? 0 : level;
    }

    /** 设备上 [start, end] 内的录像段 */
    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo, Calendar start, Calendar end)
            throws BaseException {
        check(deviceSerial);
        List<EZDeviceRecordFile> files = new ArrayList<>();
        long to = end.getTimeInMillis() / 1000;
        long[] part = DeviceRecords.partFrom(deviceSerial, cameraNo, start.getTimeInMillis() / 1000);
        while (part[0] < to) {
            Calendar from = Calendar.getInstance();
            from.setTimeInMillis(part[0] * 1000);
            Calendar stop = Calendar.getInstance();
            stop.setTimeInMillis(Math.min(part[1], to) * 1000);
            files.add(new EZDeviceRecordFile(from, stop));
            part = DeviceRecords.partFrom(deviceSerial, cameraNo, part[1]);
        }
        return files;
    }

    static boolean ready(String deviceSerial) {
        return appKey != null && deviceSerial != null && deviceSerial.matches("[A-Za-z0-9]+");
    }

    private static void check(String deviceSerial) throws BaseException {
        if (!ready(deviceSerial)) {
            throw new BaseException(appKey == null ? "SDK not initialised" : "invalid device serial: " + deviceSerial);
        }
    }
}
