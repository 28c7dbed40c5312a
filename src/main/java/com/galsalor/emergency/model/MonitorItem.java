/*
 * Serializable, mutable monitoring point. MonitoringFragment puts one into an Intent extra for
 * MultiChannelActivity, which is why it must stay Serializable, and MonitorAdapter turns its state
 * code into a label.
 */
package com.galsalor.emergency.model;

import java.io.Serializable;
import java.util.List;

/**
 * 监控点；state：4 布防，5 撤防，6 留守，2、3 不可操作，0 未知
 */
public class MonitorItem implements Serializable {
    private int id;
    private String name;
    private String imageUrl;
    private String address;
    private String time;
    /**
     * The setter stores this list reference as given and the getter returns the same reference, so
     * callers share one list.
     */
    private List<String> deviceIds;
    /**
     * MonitorAdapter compares this value with the VideoPreviewControlFragment DATA_TYPE constants
     * and treats 2 and 3 as offline; any other value is shown as unknown.
     */
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
