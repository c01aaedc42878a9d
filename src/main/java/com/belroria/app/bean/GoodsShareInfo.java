/*
 * Share fields for a goods item, with prices kept as strings. Being Serializable, it can travel as
 * an Intent or Bundle extra.
 */
package com.belroria.app.bean;

public class GoodsShareInfo implements java.io.Serializable {

    public String invite_code;
    public String thumb;
    public String description;
    public String title;
    public String image;
    public String market_price;
    public String shop_price;
    public String share_url;
}
