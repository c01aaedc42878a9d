/*
 * Public fields for a goods entry: id, name, remark, images, shop price and a long num.
 */
package com.belroria.app.bean;

public class XrlbBean {

    public long goods_id;
    public String goods_name;
    public String goods_remark;
    public String original_img;
    public String shop_price;
    public String image;
    public long num;

}
