/*
 * Serializable store record; MessageTypeFragment joins the ids of the selected stores into a comma
 * list to filter messages.
 */
package com.galsalor.emergency.model;

import java.io.Serializable;

/**
 * 门店；orderid 为当前服务订单
 */
public class StoreInfoEntity implements Serializable {
    private int id;
    private String name;
    private String address;
    /**
     * This is a primitive int, so it reads 0 when the field is not set.
     */
    private int orderid;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getOrderid() {
        return orderid;
    }
}
