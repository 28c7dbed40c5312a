package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.Calendar;
import java.util.List;

// SKELETON: stand-in for the Ezviz SDK, to be completed
public class EZOpenSDK {
    private static final EZOpenSDK instance = new EZOpenSDK();

    public static boolean initLib(Application application, String appKey) {
        return true;
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer();
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo, Calendar start, Calendar end)
            throws BaseException {
        return null;
    }
}
