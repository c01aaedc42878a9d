/*
 * Holds a coupon list reply: data is a list of DataBean rows, and each row is one coupon with its
 * id, name, description, amount, end time and pick flag. The class has only getters, so its fields
 * hold whatever the filling code supplies, and an absent list reads null.
 */
package com.belroria.app.bean;

import java.util.List;

public class CouponListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String name;
        private String description;
        /**
         * money is kept as text rather than a number, so any comparison or sum must parse it
         * first.
         */
        private String money;
        /**
         * Seconds since the epoch, as a decimal string.
         */
        private String use_end_time;
        /**
         * 1 when the coupon can be picked for this order.
         */
        private int type;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getMoney() {
            return money;
        }

        public String getUse_end_time() {
            return use_end_time;
        }

        public int getType() {
            return type;
        }
    }
}
