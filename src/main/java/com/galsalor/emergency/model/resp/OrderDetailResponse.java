/*
 * Reply in which SerializedName maps the JSON data object onto an OrderDetail, alongside the
 * inherited code and message.
 */
package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeResponse;
import com.galsalor.emergency.model.OrderDetail;
import com.google.gson.annotations.SerializedName;

public class OrderDetailResponse extends ResultCodeResponse {
    @SerializedName("data")
    private OrderDetail orderDetail;

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }
}
