/*
 * Carries one product's detail reply through a wrapper whose data object holds the description
 * page link, the group-buy fields, the goods record and its image list. GoodsBean carries the
 * name, the price text, the stock and an is_offline int. GoodsImagesListBean carries one image URL
 * per row. Nothing is computed here: every getter returns the stored value, and object and list
 * fields stay null until they are set.
 */
package com.belroria.app.bean;

import java.util.List;

/**
 * Product detail reply.
 */
public class ProductDetailBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Page of the product description, loaded into the web view.
         */
        private String link;
        /**
         * How many people are in an open group buy.
         */
        private int number;
        /**
         * Present only for a group-buy product; only whether it is null is read.
         */
        private Object group_buy_info;
        private GoodsBean goods;
        /**
         * Rows keep the order they were given in, each holding one image_url; the list is null if
         * it was never set.
         */
        private List<GoodsImagesListBean> goods_images_list;

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        /**
         * Typed as Object because only its presence matters, so a null value, as when it was never
         * set, marks a product that is not a group buy.
         */
        public Object getGroup_buy_info() {
            return group_buy_info;
        }

        public void setGroup_buy_info(Object group_buy_info) {
            this.group_buy_info = group_buy_info;
        }

        public GoodsBean getGoods() {
            return goods;
        }

        public void setGoods(GoodsBean goods) {
            this.goods = goods;
        }

        public List<GoodsImagesListBean> getGoods_images_list() {
            return goods_images_list;
        }

        public void setGoods_images_list(List<GoodsImagesListBean> goods_images_list) {
            this.goods_images_list = goods_images_list;
        }

        public static class GoodsBean {

            private String goods_name;
            /**
             * The price is kept as the reply's text, so it must be parsed before any arithmetic,
             * and it is null if never set.
             */
            private String shop_price;
            /**
             * Stock count; an unset value reads 0, which cannot be told apart from a real zero
             * stock.
             */
            private int store_count;
            private int is_offline;

            public String getGoods_name() {
                return goods_name;
            }

            public void setGoods_name(String goods_name) {
                this.goods_name = goods_name;
            }

            public String getShop_price() {
                return shop_price;
            }

            public void setShop_price(String shop_price) {
                this.shop_price = shop_price;
            }

            public int getStore_count() {
                return store_count;
            }

            public void setStore_count(int store_count) {
                this.store_count = store_count;
            }

            public int getIs_offline() {
                return is_offline;
            }

            public void setIs_offline(int is_offline) {
                this.is_offline = is_offline;
            }
        }

        public static class GoodsImagesListBean {

            private String image_url;

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }
        }
    }
}
