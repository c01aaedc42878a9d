/*
 * Getter-and-setter holder for one pin_order entry. It holds order ids, the owner's nickname and
 * head_pic, pin_end_time, pin_count and surplus_num. Every getter returns its field as stored and
 * every setter overwrites it, so there is no derived state or validation. Numeric fields are
 * primitives, so an absent key reads as 0, not null.
 */
package com.belroria.app.bean;

public class PinningBean {

    /**
     * Stored as an int rather than a boolean, so checks must compare against a number.
     */
    private int is_own;
    /**
     * The ids are int, so a value above 2147483647 in the data cannot be parsed into these fields.
     */
    private int order_id;
    private int user_id;
    private int order_prom_type;
    private int order_prom_id;
    /**
     * Kept as a raw string. Any structure inside it is left to the caller to parse.
     */
    private String pin_data;
    private int pin_order_id;
    private String nickname;
    private String head_pic;
    /**
     * A long, unlike the int fields. The unit of this time value is not fixed here.
     */
    private long pin_end_time;
    /**
     * pin_count and surplus_num are stored independently, and nothing keeps them consistent with
     * each other.
     */
    private int pin_count;
    private int surplus_num;

    public int getIs_own() {
        return is_own;
    }

    public void setIs_own(int is_own) {
        this.is_own = is_own;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getOrder_prom_type() {
        return order_prom_type;
    }

    public void setOrder_prom_type(int order_prom_type) {
        this.order_prom_type = order_prom_type;
    }

    public int getOrder_prom_id() {
        return order_prom_id;
    }

    public void setOrder_prom_id(int order_prom_id) {
        this.order_prom_id = order_prom_id;
    }

    public String getPin_data() {
        return pin_data;
    }

    public void setPin_data(String pin_data) {
        this.pin_data = pin_data;
    }

    public int getPin_order_id() {
        return pin_order_id;
    }

    public void setPin_order_id(int pin_order_id) {
        this.pin_order_id = pin_order_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public long getPin_end_time() {
        return pin_end_time;
    }

    public void setPin_end_time(long pin_end_time) {
        this.pin_end_time = pin_end_time;
    }

    public int getPin_count() {
        return pin_count;
    }

    public void setPin_count(int pin_count) {
        this.pin_count = pin_count;
    }

    public int getSurplus_num() {
        return surplus_num;
    }

    public void setSurplus_num(int surplus_num) {
        this.surplus_num = surplus_num;
    }
}
