/*
 * Holds a goods list reply with one DataBean per product: id, name, thumbnail, extra text, shop
 * price as a string, and sales count. There are only getters, so an absent field reads null for
 * text and lists and 0 for numbers.
 */
package com.belroria.app.bean;

import java.util.List;

public class GoodsListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int goods_id;
        private String goods_name;
        private String thumb;
        private String extra;
        private String shop_price;
        private int sales_sum;

        public int getGoods_id() {
            return goods_id;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getThumb() {
            return thumb;
        }

        public String getExtra() {
            return extra;
        }

        public String getShop_price() {
            return shop_price;
        }

        public int getSales_sum() {
            return sales_sum;
        }
    }
}
