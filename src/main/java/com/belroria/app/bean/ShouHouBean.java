/*
 * Holds the data for one after-sale request form: the list of service type names, the shop address
 * for returns and the ordered goods line. The form's choice is a position in return_type, so the
 * list must stay in the order received for the chosen index to mean the same type to the server.
 * GoodsBean carries the goods name, the thumbnail, the price text and the quantity.
 */
package com.belroria.app.bean;

import java.util.List;

/**
 * After-sale request form data for one ordered product.
 */
public class ShouHouBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Names of the service types offered; the chosen index is sent back.
         */
        private List<String> return_type;
        /**
         * Where returned goods are sent.
         */
        private String shop_info_address;
        private GoodsBean goods;

        /**
         * Returns the held list, not a copy, so reordering it through this reference would shift
         * the indices that are sent back.
         */
        public List<String> getReturn_type() {
            return return_type;
        }

        public void setReturn_type(List<String> return_type) {
            this.return_type = return_type;
        }

        public String getShop_info_address() {
            return shop_info_address;
        }

        public void setShop_info_address(String shop_info_address) {
            this.shop_info_address = shop_info_address;
        }

        public GoodsBean getGoods() {
            return goods;
        }

        public void setGoods(GoodsBean goods) {
            this.goods = goods;
        }

        public static class GoodsBean {

            private String goods_name;
            private String thumb;
            /**
             * The unit price is text; together with goods_num it describes the ordered line, and
             * any total is left to the caller.
             */
            private String goods_price;
            /**
             * Quantity ordered; an unset value reads 0.
             */
            private int goods_num;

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

            public String getGoods_price() {
                return goods_price;
            }

            public void setGoods_price(String goods_price) {
                this.goods_price = goods_price;
            }

            public int getGoods_num() {
                return goods_num;
            }

            public void setGoods_num(int goods_num) {
                this.goods_num = goods_num;
            }
        }
    }
}
