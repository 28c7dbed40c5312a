package com.videogo.openapi.bean;

import java.util.Calendar;

/**
 * Stand-in for the Ezviz open SDK's record file bean: one recorded part on the device.
 */
public class EZDeviceRecordFile {
    private final Calendar startTime;
    private final Calendar stopTime;

    public EZDeviceRecordFile(Calendar startTime, Calendar stopTime) {
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getStopTime() {
        return stopTime;
    }
}
