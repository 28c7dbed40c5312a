/*
 * Server reply in which Gson's SerializedName maps the JSON data field onto companyInfo, next to
 * the inherited code and message.
 */
package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeResponse;
import com.galsalor.emergency.model.CompanyInfo;
import com.google.gson.annotations.SerializedName;

public class CompanyInfoResp extends ResultCodeResponse {
    @SerializedName("data")
    private CompanyInfo companyInfo;

    public CompanyInfo getCompanyInfo() {
        return companyInfo;
    }
}
