/*
 * Base class for server replies, holding a numeric code and a message; MonitoringFragment treats
 * code 200 as success.
 */
package com.galsalor.emergency.model;

public class ResultCodeResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
