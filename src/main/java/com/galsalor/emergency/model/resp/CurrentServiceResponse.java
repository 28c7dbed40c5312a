/*
 * Server reply whose data object holds the current value-added service id and a state code. Both
 * are primitive ints, so a missing field reads 0.
 */
package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeResponse;

public class CurrentServiceResponse extends ResultCodeResponse {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * 监控点当前的增值服务；state 1 为有效期内
     */
    public static class DataEntity {
        private int serviceid;
        private int state;

        public int getServiceid() {
            return serviceid;
        }

        public int getState() {
            return state;
        }
    }
}
