/*
 * Serializable camera connection record holding the camera type, channel, device serial and login
 * credentials. It has no setters and no constructor, so its values can only arrive through
 * reflective mapping such as JSON parsing.
 */
package com.galsalor.emergency.model;

import java.io.Serializable;

/**
 * 摄像头；cameraType：0 P2P，1 萤石，2 NAT；ipAddress 为设备序列号
 */
public class CameraInfo implements Serializable {
    private int cameraType;
    private int channelNumber;
    private String ipAddress;
    private String username;
    private String userPassword;
    private String appKey;

    public int getCameraType() {
        return cameraType;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getUsername() {
        return username;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getAppKey() {
        return appKey;
    }
}
