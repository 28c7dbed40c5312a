package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeReponse;
import com.galsalor.emergency.model.ServiceInfo;

import java.util.List;

public class ServiceListResponse extends ResultCodeReponse {
    private List<ServiceInfo> data;

    public List<ServiceInfo> getData() {
        return data;
    }
}
