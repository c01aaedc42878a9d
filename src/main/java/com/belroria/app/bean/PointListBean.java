package com.belroria.app.bean;

import java.util.List;

/**
 * Points, balance and coin records, one paged list each.
 */
public class PointListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One account change. A row shows user_money when it is set, otherwise pay_points or coin.
     */
    public static class DataBean {

        /**
         * Seconds since the epoch, as a numeric string.
         */
        private String change_time;
        private String desc;
        private String user_money;
        private int pay_points;
        private String coin;

        public String getChange_time() {
            return change_time;
        }

        public void setChange_time(String change_time) {
            this.change_time = change_time;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUser_money() {
            return user_money;
        }

        public void setUser_money(String user_money) {
            this.user_money = user_money;
        }

        public int getPay_points() {
            return pay_points;
        }

        public void setPay_points(int pay_points) {
            this.pay_points = pay_points;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }
    }
}
