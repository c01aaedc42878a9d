/*
 * Holds shipment tracking for one order: the carrier name, the tracking number and a list of
 * tracking steps. Each InfoBean step carries a time, a status and the step's text, all as strings.
 * The bean neither sorts nor merges the steps.
 */
package com.belroria.app.bean;

import java.util.List;

/**
 * Shipment tracking reply for one order.
 */
public class TransportBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String shipping_name;
        /**
         * The tracking number is text, so any leading zeros are kept.
         */
        private String shipping_number;
        /**
         * Steps keep the order the reply lists them in, with no sorting here; the list is null
         * until set.
         */
        private List<InfoBean> info;

        public String getShipping_name() {
            return shipping_name;
        }

        public void setShipping_name(String shipping_name) {
            this.shipping_name = shipping_name;
        }

        public String getShipping_number() {
            return shipping_number;
        }

        public void setShipping_number(String shipping_number) {
            this.shipping_number = shipping_number;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        public void setInfo(List<InfoBean> info) {
            this.info = info;
        }

        /**
         * One tracking step; context is the step's text.
         */
        public static class InfoBean {

            /**
             * The time stays a string and is not converted here.
             */
            private String time;
            private String status;
            private String context;

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getContext() {
                return context;
            }

            public void setContext(String context) {
                this.context = context;
            }
        }
    }
}
