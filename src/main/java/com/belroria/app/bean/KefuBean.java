/*
 * Holds the customer service contact list, one DataBean per contact, read through getters only. An
 * empty list means no contacts, and a list the reply leaves out reads null.
 */
package com.belroria.app.bean;

import java.util.List;

public class KefuBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One customer service contact: name, avatar url and QR code url.
     */
    public static class DataBean {

        private String name;
        private String header;
        private String kefu;

        public String getName() {
            return name;
        }

        public String getHeader() {
            return header;
        }

        public String getKefu() {
            return kefu;
        }
    }
}
