/*
 * Full order record that extends OrderDetailResp, so ordernumber, servicename and orderprice live
 * in the parent's protected fields. Each of them is readable through two getters, for example
 * getOrdernumber() and getOrderNum() return the same field.
 */
package com.galsalor.emergency.model;

import com.galsalor.emergency.model.resp.OrderDetailResp;

/**
 * 订单详情；orderstate：0 待支付，1 交易成功，其他 交易关闭
 */
public class OrderDetail extends OrderDetailResp {
    private int orderid;
    private String terminalname;
    /**
     * Uses the same code scheme as OrderInfo.orderstate: 0 is pending, 1 is succeeded and any
     * other value is closed.
     */
    private int orderstate;
    private String serviceintroduce;
    private String servicestartdate;
    private String serviceenddate;
    private String payway;
    private String tradenumber;
    private String paytime;
    private String creattime;

    public int getOrderid() {
        return orderid;
    }

    public String getTerminalname() {
        return terminalname;
    }

    public int getOrderstate() {
        return orderstate;
    }

    /**
     * Reads the inherited field, so it returns the same value as the parent's getServiceName().
     */
    public String getServicename() {
        return servicename;
    }

    public String getServiceintroduce() {
        return serviceintroduce;
    }

    public String getOrderprice() {
        return orderprice;
    }

    public String getServicestartdate() {
        return servicestartdate;
    }

    public String getServiceenddate() {
        return serviceenddate;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public String getPayway() {
        return payway;
    }

    public String getTradenumber() {
        return tradenumber;
    }

    public String getPaytime() {
        return paytime;
    }

    public String getCreattime() {
        return creattime;
    }
}
