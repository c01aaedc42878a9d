/*
 * Holds a product list reply as a list of DataBean rows; course lists reuse the same row shape and
 * also fill the about_class and finish flags. Each row keeps an id, a name, two picture fields,
 * price and sales as text, and some int flags. The getters only return what was set.
 */
package com.belroria.app.bean;

import java.util.List;

/**
 * Product list reply; course lists use the same rows.
 */
public class ProductListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Identifier of the product in this row; an unset value reads 0.
         */
        private int goods_id;
        private String goods_name;
        private String thumb;
        /**
         * A second picture field beside thumb; both are plain strings, and either may be null.
         */
        private String original_img;
        /**
         * The price is text; together with extra it makes up the shown price, and any parsing is
         * left to the caller.
         */
        private String shop_price;
        /**
         * Unit text shown after the price, such as a points part; may be null.
         */
        private String extra;
        /**
         * The sales total is also text rather than an int, so it must be parsed before any numeric
         * comparison.
         */
        private String sales_sum;
        /**
         * Int flag that, like about_class and finish, reads 0 when it was never set.
         */
        private int is_offline;
        /**
         * Course rows: 1 once the user has booked the class (打卡).
         */
        private int about_class;
        /**
         * Course rows: 1 once the user has finished the course.
         */
        private int finish;

        public int getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(int goods_id) {
            this.goods_id = goods_id;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getOriginal_img() {
            return original_img;
        }

        public void setOriginal_img(String original_img) {
            this.original_img = original_img;
        }

        public String getShop_price() {
            return shop_price;
        }

        public void setShop_price(String shop_price) {
            this.shop_price = shop_price;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getSales_sum() {
            return sales_sum;
        }

        public void setSales_sum(String sales_sum) {
            this.sales_sum = sales_sum;
        }

        public int getIs_offline() {
            return is_offline;
        }

        public void setIs_offline(int is_offline) {
            this.is_offline = is_offline;
        }

        public int getAbout_class() {
            return about_class;
        }

        public void setAbout_class(int about_class) {
            this.about_class = about_class;
        }

        public int getFinish() {
            return finish;
        }

        public void setFinish(int finish) {
            this.finish = finish;
        }
    }
}
