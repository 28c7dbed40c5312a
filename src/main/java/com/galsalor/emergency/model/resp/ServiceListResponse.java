/*
 * Reply whose data array becomes a list of model ServiceInfo plans, which is the type
 * ServiceAdapter displays.
 */
package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeResponse;
import com.galsalor.emergency.model.ServiceInfo;

import java.util.List;

public class ServiceListResponse extends ResultCodeResponse {
    private List<ServiceInfo> data;

    public List<ServiceInfo> getData() {
        return data;
    }
}
