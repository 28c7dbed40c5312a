/*
 * Serializable service plan that ServiceAdapter shows as a name plus a price-per-term line. Price
 * and term are strings that are joined without parsing.
 */
package com.galsalor.emergency.model;

import java.io.Serializable;

/**
 * 增值服务套餐
 */
public class ServiceInfo implements Serializable {
    private int serviceId;
    private String serviceName;
    private String servicePrice;
    private String serviceTerm;

    public int getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public String getServiceTerm() {
        return serviceTerm;
    }
}
