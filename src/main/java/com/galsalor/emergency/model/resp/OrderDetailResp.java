/*
 * Keeps the three payment fields protected so that OrderDetail can inherit them. Its camel-case
 * getter names differ from the field names.
 */
package com.galsalor.emergency.model.resp;

/**
 * 订单的支付信息：订单号、服务名称和金额
 */
public class OrderDetailResp {
    protected String ordernumber;
    protected String servicename;
    protected String orderprice;

    public String getOrderNum() {
        return ordernumber;
    }

    public String getServiceName() {
        return servicename;
    }

    public String getOrderPrice() {
        return orderprice;
    }
}
