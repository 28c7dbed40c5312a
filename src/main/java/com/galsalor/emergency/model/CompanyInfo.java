/*
 * Read-only holder for the system name, company name, app logo and help phone. It has no setters,
 * so its fields are filled only by reflective mapping such as JSON parsing.
 */
package com.galsalor.emergency.model;

public class CompanyInfo {
    private String systemname;
    private String companyname;
    private String applogo;
    private String helpphone;

    public String getSystemname() {
        return systemname;
    }

    public String getCompanyname() {
        return companyname;
    }

    public String getApplogo() {
        return applogo;
    }

    public String getHelpphone() {
        return helpphone;
    }
}
