/*
 * Holds the group-buy product list reply, one DataBean per product with its goods id, name,
 * thumbnail, extra text, price and buy_num. The fields have getters only, so missing values stay
 * null or 0.
 */
package com.belroria.app.bean;

import java.util.List;

public class GroupProductListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One group-buy product.
     */
    public static class DataBean {

        private int goods_id;
        private String goods_name;
        private String goods_thumb;
        private String extra;
        /**
         * The price is text, like the prices in the other beans, so comparing or summing it needs
         * parsing first.
         */
        private String goods_price;
        private int buy_num;

        public int getGoods_id() {
            return goods_id;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getGoods_thumb() {
            return goods_thumb;
        }

        public String getExtra() {
            return extra;
        }

        public String getGoods_price() {
            return goods_price;
        }

        public int getBuy_num() {
            return buy_num;
        }
    }
}
