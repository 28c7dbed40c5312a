/*
 * Holds a reply's result code together with the user details that Gson reads from its "data"
 * field.
 */
package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeResponse;
import com.galsalor.emergency.model.UserInfo;
import com.google.gson.annotations.SerializedName;

public class UserInfoResp extends ResultCodeResponse {
    @SerializedName("data")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
