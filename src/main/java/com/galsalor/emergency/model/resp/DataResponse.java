package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeReponse;

/**
 * code、msg 加上 data 的通用应答
 */
public class DataResponse<T> extends ResultCodeReponse {
    private T data;

    public T getData() {
        return data;
    }
}
