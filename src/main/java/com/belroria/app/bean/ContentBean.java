package com.belroria.app.bean;

/**
 * One product or ad entry of a home page block.
 */
public class ContentBean {

    private int goods_id;
    private String goods_name;
    private String thumb;
    private String shop_price;
    private String goods_price;
    private String price;
    private String extra;
    private String commission;
    /**
     * Ad entries: the name shown, and the type and item id a tap opens.
     */
    private String ad_name;
    private String type;
    private int item_id;
    /**
     * Time-limited sale: sold share such as "45%", button state 0 grey, 1 red, 2 green and its
     * text.
     */
    private String percent;
    private int btn_status;
    private String btn_desc;
    private GoodsBean goods;

    public int getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getShop_price() {
        return shop_price;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getPrice() {
        return price;
    }

    public String getExtra() {
        return extra;
    }

    public String getCommission() {
        return commission;
    }

    public String getAd_name() {
        return ad_name;
    }

    public String getType() {
        return type;
    }

    public int getItem_id() {
        return item_id;
    }

    public String getPercent() {
        return percent;
    }

    public int getBtn_status() {
        return btn_status;
    }

    public String getBtn_desc() {
        return btn_desc;
    }

    public GoodsBean getGoods() {
        return goods;
    }

    public static class GoodsBean {

        private String extra;
        private String shop_price;
        private int sales_sum;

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
