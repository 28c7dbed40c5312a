/*
 * Sign-in reply whose data object carries the token string. getData() returns null when the data
 * object is absent, and getToken() returns null when the token is absent.
 */
package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeResponse;

public class SignInResponse extends ResultCodeResponse {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
