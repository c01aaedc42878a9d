/*
 * Public share URL, goods name, end time text, thumbnail and an integer num.
 */
package com.belroria.app.bean;

public class PinBuyBean {

    public String share_url;
    public String goods_name;
    public String end_time;
    public String thumb;
    public int num;

}
