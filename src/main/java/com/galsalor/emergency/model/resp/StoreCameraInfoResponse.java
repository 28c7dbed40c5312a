/*
 * Reply in which SerializedName maps the JSON data array onto a list of CameraInfo, one entry per
 * camera record.
 */
package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeResponse;
import com.galsalor.emergency.model.CameraInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreCameraInfoResponse extends ResultCodeResponse {
    @SerializedName("data")
    private List<CameraInfo> cameraInfos;

    public List<CameraInfo> getCameraInfos() {
        return cameraInfos;
    }
}
