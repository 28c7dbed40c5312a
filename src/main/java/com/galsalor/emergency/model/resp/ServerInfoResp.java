/*
 * Reply for one service order whose data object is the nested ServiceInfo. That nested class holds
 * only strings and is a different type from model.ServiceInfo, even though both share the simple
 * name.
 */
package com.galsalor.emergency.model.resp;

import com.galsalor.emergency.model.ResultCodeResponse;

public class ServerInfoResp extends ResultCodeResponse {
    /**
     * The file does not import the model class, so this type name resolves to the nested
     * ServiceInfo below.
     */
    private ServiceInfo data;

    public ServiceInfo getData() {
        return data;
    }

    /**
     * 一个服务订单
     */
    public static class ServiceInfo {
        private String servicename;
        private String terminalname;
        private String servicestartdate;
        private String serviceenddate;
        private String ordernumber;
        private String ordersource;
        private String tradenumber;
        private String paytime;
        /**
         * Price, dates and pay time are all raw strings, and nothing in this class parses or
         * formats them.
         */
        private String orderprice;
        private String buyername;
        private String serviceContent;

        public String getServicename() {
            return servicename;
        }

        public String getTerminalname() {
            return terminalname;
        }

        public String getServicestartdate() {
            return servicestartdate;
        }

        public String getServiceenddate() {
            return serviceenddate;
        }

        public String getOrdernumber() {
            return ordernumber;
        }

        public String getOrdersource() {
            return ordersource;
        }

        public String getTradenumber() {
            return tradenumber;
        }

        public String getPaytime() {
            return paytime;
        }

        public String getOrderprice() {
            return orderprice;
        }

        public String getBuyername() {
            return buyername;
        }

        public String getServiceContent() {
            return serviceContent;
        }
    }
}
