/*
 * Order summary row shown by OrderAdapter, which turns orderstate into a status label and shows
 * the pay button only for state 0.
 */
package com.galsalor.emergency.model;

/**
 * 订单；orderstate：0 待支付，1 已支付，其他 已关闭
 */
public class OrderInfo {
    private int orderid;
    private String ordernumber;
    private String servicename;
    /**
     * The price is kept as a string, and OrderAdapter puts the currency sign in front without
     * parsing it.
     */
    private String orderprice;
    private int orderstate;
    private String terminalname;
    private String creattime;

    public int getOrderid() {
        return orderid;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public String getServicename() {
        return servicename;
    }

    public String getOrderprice() {
        return orderprice;
    }

    public int getOrderstate() {
        return orderstate;
    }

    public String getTerminalname() {
        return terminalname;
    }

    public String getCreattime() {
        return creattime;
    }
}
