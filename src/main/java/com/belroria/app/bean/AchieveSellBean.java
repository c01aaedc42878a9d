/*
 * Gson-shaped holder for a list of sales records, each with a description, an amount and a
 * creation time, all strings.
 */
package com.belroria.app.bean;

import java.util.List;

public class AchieveSellBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String description;
        /**
         * Kept as a string exactly as the server sends it.
         */
        private String money;
        /**
         * Seconds since the epoch, as a decimal string.
         */
        private String create_time;

        public String getDescription() {
            return description;
        }

        public String getMoney() {
            return money;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
