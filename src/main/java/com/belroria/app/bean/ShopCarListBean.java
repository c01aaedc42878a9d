/*
 * Holds the shopping cart reply: data carries the list of cart lines and a TotalPriceBean whose
 * total_fee is the sum of the ticked lines, as text. Each CartListBean line has its own cart line
 * id beside the goods id, plus the chosen spec text, two price texts, the quantity, the stock and
 * the selected flag. The beans hold only what the reply gave and recompute no total, so changing a
 * line's selected or goods_num locally leaves total_fee as it was.
 */
package com.belroria.app.bean;

import java.util.List;

/**
 * Shopping cart reply: the lines and the total of the ticked ones.
 */
public class ShopCarListBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Lines keep the reply's order; the list is null if never set, so check it before
         * iterating.
         */
        private List<CartListBean> cartList;
        private TotalPriceBean total_price;

        public List<CartListBean> getCartList() {
            return cartList;
        }

        public void setCartList(List<CartListBean> cartList) {
            this.cartList = cartList;
        }

        public TotalPriceBean getTotal_price() {
            return total_price;
        }

        public void setTotal_price(TotalPriceBean total_price) {
            this.total_price = total_price;
        }

        /**
         * One cart line; id is the cart line id, selected is 1 when it is ticked.
         */
        public static class CartListBean {

            /**
             * Cart line id, kept separate from goods_id; use this one to address the line itself.
             */
            private int id;
            private int goods_id;
            private String goods_name;
            private String goods_img;
            private String spec_key_name;
            /**
             * Both prices are text as sent; member_goods_price sits beside the plain goods_price,
             * and neither is chosen over the other here.
             */
            private String goods_price;
            private String member_goods_price;
            /**
             * Quantity in the cart; no setter here stops goods_num from going above store_count,
             * so any limit must be applied by the caller.
             */
            private int goods_num;
            private int store_count;
            /**
             * An unset value reads 0, the same as an unticked line.
             */
            private int selected;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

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

            public String getGoods_img() {
                return goods_img;
            }

            public void setGoods_img(String goods_img) {
                this.goods_img = goods_img;
            }

            public String getSpec_key_name() {
                return spec_key_name;
            }

            public void setSpec_key_name(String spec_key_name) {
                this.spec_key_name = spec_key_name;
            }

            public String getGoods_price() {
                return goods_price;
            }

            public void setGoods_price(String goods_price) {
                this.goods_price = goods_price;
            }

            public String getMember_goods_price() {
                return member_goods_price;
            }

            public void setMember_goods_price(String member_goods_price) {
                this.member_goods_price = member_goods_price;
            }

            public int getGoods_num() {
                return goods_num;
            }

            public void setGoods_num(int goods_num) {
                this.goods_num = goods_num;
            }

            public int getStore_count() {
                return store_count;
            }

            public void setStore_count(int store_count) {
                this.store_count = store_count;
            }

            public int getSelected() {
                return selected;
            }

            public void setSelected(int selected) {
                this.selected = selected;
            }
        }

        public static class TotalPriceBean {

            /**
             * Total of the ticked lines as text; it is kept apart from cartList and is not
             * refreshed by any setter there.
             */
            private String total_fee;

            public String getTotal_fee() {
                return total_fee;
            }

            public void setTotal_fee(String total_fee) {
                this.total_fee = total_fee;
            }
        }
    }
}
