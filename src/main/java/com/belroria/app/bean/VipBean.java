/*
 * Holds the VIP page reply, in which data groups the user's level, a list of privileges and a list
 * of VIP goods. UserBean carries only the is_distribut level; PrivilegeBean carries an icon, a
 * title and a description; ProductBean carries the goods id, name, thumbnail and price text. The
 * three parts are independent of each other, and the getters return what was set without checks.
 */
package com.belroria.app.bean;

import java.util.List;

/**
 * VIP page reply: the user's level, the VIP privileges and the VIP goods.
 */
public class VipBean {

    /**
     * Null when never set; every other field sits below it.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Null until set, so check it before reading is_distribut.
         */
        private UserBean user;
        /**
         * Privileges in reply order; the held list is returned, not a copy.
         */
        private List<PrivilegeBean> privilege;
        /**
         * VIP goods in reply order; this list and privilege are separate and may differ in length.
         */
        private List<ProductBean> product;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public List<PrivilegeBean> getPrivilege() {
            return privilege;
        }

        public void setPrivilege(List<PrivilegeBean> privilege) {
            this.privilege = privilege;
        }

        public List<ProductBean> getProduct() {
            return product;
        }

        public void setProduct(List<ProductBean> product) {
            this.product = product;
        }

        public static class UserBean {

            /**
             * 0 for an ordinary member, otherwise a VIP.
             */
            private int is_distribut;

            /**
             * An unset value reads 0, the same as an ordinary member.
             */
            public int getIs_distribut() {
                return is_distribut;
            }

            public void setIs_distribut(int is_distribut) {
                this.is_distribut = is_distribut;
            }
        }

        public static class PrivilegeBean {

            /**
             * Icon reference as text, stored as received.
             */
            private String icon;
            private String title;
            private String description;

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }
        }

        public static class ProductBean {

            /**
             * Goods id; an unset value reads 0.
             */
            private int goods_id;
            private String goods_name;
            private String thumb;
            /**
             * The price is text, so parse it before any arithmetic.
             */
            private String shop_price;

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

            public String getShop_price() {
                return shop_price;
            }

            public void setShop_price(String shop_price) {
                this.shop_price = shop_price;
            }
        }
    }
}
