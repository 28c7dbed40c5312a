package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeReponse;
import com.galsalor.emergency.model.CompanyInfo;
import com.google.gson.annotations.SerializedName;

public class CompanyInfoResp extends ResultCodeReponse {
    @SerializedName("data")
    private CompanyInfo companyInfo;

    public CompanyInfo getCompanyInfo() {
        return companyInfo;
    }
}
