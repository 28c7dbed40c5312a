package com.videogo.openapi.bean;

import java.util.Calendar;

// SKELETON: stand-in for the Ezviz SDK, to be completed
public class EZDeviceRecordFile {
    public Calendar getStartTime() {
        return null;
    }

    public Calendar getStopTime() {
        return null;
    }
}
