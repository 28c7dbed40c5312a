/*
 * Generic reply in which the declared call type fixes the payload type T, for example
 * DataResponse<List<MonitorItem>>.
 */
package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeResponse;

/**
 * code、msg 加上 data 的通用应答
 */
public class DataResponse<T> extends ResultCodeResponse {
    private T data;

    public T getData() {
        return data;
    }
}
