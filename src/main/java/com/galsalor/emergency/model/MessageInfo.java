/*
 * Serializable message record in which every field is a string, including the alarm type code, so
 * any check against those codes must compare strings, not ints.
 */
package com.galsalor.emergency.model;

import java.io.Serializable;

/**
 * 消息；alarmtype：1 报警，2 操作，3 系统
 */
public class MessageInfo implements Serializable {
    private String alarmtype;
    private String alarmdetail;
    /**
     * The time is kept as the raw string received, and nothing here parses it or checks its
     * format.
     */
    private String alarmtime;
    private String deviceInfo;
    private String sectorname;
    private String terminalname;
    private String address;

    public String getAlarmtype() {
        return alarmtype;
    }

    public String getAlarmdetail() {
        return alarmdetail;
    }

    public String getAlarmtime() {
        return alarmtime;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getSectorname() {
        return sectorname;
    }

    public String getTerminalname() {
        return terminalname;
    }

    public String getAddress() {
        return address;
    }
}
