/*
 * Reply carrying one store's insurance contract in its nested data object. Every field is
 * read-only and is filled only by reflective mapping.
 */
package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeResponse;

public class StoreCompactInfoResp extends ResultCodeResponse {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * 门店的保险合同；identityType：1 身份证，2 机构信用代码
     */
    public static class DataEntity {
        private String insurecompany;
        private String insurecontent;
        private String insurenumber;
        private String insured;
        /**
         * The amount is held as a whole number, while the dates and the other text fields stay raw
         * strings.
         */
        private int insureamount;
        private String servicstartdate;
        private String servicenddate;
        private String insuretype;
        /**
         * This is a primitive int, so it reads 0 when the field is absent, and 0 is neither of the
         * two identity codes.
         */
        private int identityType;
        private String identityNumber;
        private String remark;

        public String getInsurecompany() {
            return insurecompany;
        }

        public String getInsurecontent() {
            return insurecontent;
        }

        public String getInsurenumber() {
            return insurenumber;
        }

        public String getInsured() {
            return insured;
        }

        public int getInsureamount() {
            return insureamount;
        }

        public String getServicstartdate() {
            return servicstartdate;
        }

        public String getServicenddate() {
            return servicenddate;
        }

        public String getInsuretype() {
            return insuretype;
        }

        public int getIdentityType() {
            return identityType;
        }

        public String getIdentityNumber() {
            return identityNumber;
        }

        public String getRemark() {
            return remark;
        }
    }
}
