/*
 * Order list reply in which SerializedName maps the JSON data array onto orderInfoList. The list
 * stays null when the field is missing.
 */
package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeResponse;
import com.galsalor.emergency.model.OrderInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyOrdersResponse extends ResultCodeResponse {
    @SerializedName("data")
    private List<OrderInfo> orderInfoList;

    public List<OrderInfo> getOrderInfoList() {
        return orderInfoList;
    }
}
