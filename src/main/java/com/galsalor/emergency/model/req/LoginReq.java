/*
 * Mutable login request carrying a login name and a password, set through plain setters that do no
 * validation.
 */
package com.galsalor.emergency.model.req;

public class LoginReq {
    private String loginName;
    private String password;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
