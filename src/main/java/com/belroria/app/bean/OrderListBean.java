/*
 * Holds an order list reply in which data is a list of DataBean orders. Each order carries its
 * number and status, the consignee and an address split into province, city, district and street,
 * the price breakdown, the action flags and a goods_list of order items. Every field has a getter
 * and a setter, and the setters store references as given, so lists passed in are shared, not
 * copied. Money values are strings and must be parsed before any arithmetic, while counts, ids and
 * flags are ints that read 0 when unset.
 */
package com.belroria.app.bean;

import java.util.List;

/**
 * Order list reply; OrderDetailBean reuses DataBean for one order.
 */
public class OrderListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Replaces the whole list. Passing null makes getData return null, so callers that iterate
     * need a check.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One order. The *_btn flags are 1 when the matching action is offered.
     */
    public static class DataBean {

        /**
         * order_id is an int and order_sn a String; they are separate fields, and neither is
         * computed from the other here.
         */
        private int order_id;
        private String order_sn;
        /**
         * The status number and its text are kept apart, and nothing here checks that they agree.
         */
        private int order_status;
        private String order_status_desc;
        /**
         * consignee and mobile are stored as the reply gives them, with no formatting or checking
         * here.
         */
        private String consignee;
        private String mobile;
        /**
         * A full address can be formed by joining province_desc, city_desc, district_desc and
         * address in that order, so "A", "B", "C" and "D" give "ABCD". Joining with + turns any
         * null part into the text null.
         */
        private String province_desc;
        private String city_desc;
        private String district_desc;
        private String address;
        /**
         * Each price is stored as given, and the class never checks that they add up. Any sum must
         * parse each string first, and new BigDecimal throws on "" or null.
         */
        private String goods_price;
        private String order_amount;
        private String shipping_price;
        private String coupon_price;
        /**
         * integral is an int count and integral_money is text; the class keeps both and derives
         * neither from the other.
         */
        private int integral;
        private String integral_money;
        private String user_money;
        private String coin;
        /**
         * Seconds since the epoch.
         */
        private Long add_time;
        private String pay_name;
        private String user_note;
        /**
         * count_goods_num is kept apart from goods_list and is not recomputed when setGoods_list
         * runs.
         */
        private int count_goods_num;
        /**
         * Any value but 1 for a *_btn flag, including the unset 0, means the action is not
         * offered. Several flags can be 1 at once, since nothing here makes them exclusive.
         */
        private int cancel_btn;
        private int receive_btn;
        private int pay_btn;
        private int shipping_btn;
        private int picking_btn;
        private int return_btn;
        /**
         * The items use the nested GoodsListBean, not the top-level GoodsListBean of this package;
         * code outside must name it OrderListBean.DataBean.GoodsListBean, as CommentListBean does.
         */
        private List<GoodsListBean> goods_list;

        public int getOrder_id() {
            return order_id;
        }

        public void setOrder_id(int order_id) {
            this.order_id = order_id;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public void setOrder_sn(String order_sn) {
            this.order_sn = order_sn;
        }

        public int getOrder_status() {
            return order_status;
        }

        public void setOrder_status(int order_status) {
            this.order_status = order_status;
        }

        public String getOrder_status_desc() {
            return order_status_desc;
        }

        public void setOrder_status_desc(String order_status_desc) {
            this.order_status_desc = order_status_desc;
        }

        public String getConsignee() {
            return consignee;
        }

        public void setConsignee(String consignee) {
            this.consignee = consignee;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getProvince_desc() {
            return province_desc;
        }

        public void setProvince_desc(String province_desc) {
            this.province_desc = province_desc;
        }

        public String getCity_desc() {
            return city_desc;
        }

        public void setCity_desc(String city_desc) {
            this.city_desc = city_desc;
        }

        public String getDistrict_desc() {
            return district_desc;
        }

        public void setDistrict_desc(String district_desc) {
            this.district_desc = district_desc;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getGoods_price() {
            return goods_price;
        }

        public void setGoods_price(String goods_price) {
            this.goods_price = goods_price;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public void setOrder_amount(String order_amount) {
            this.order_amount = order_amount;
        }

        public String getShipping_price() {
            return shipping_price;
        }

        public void setShipping_price(String shipping_price) {
            this.shipping_price = shipping_price;
        }

        public String getCoupon_price() {
            return coupon_price;
        }

        public void setCoupon_price(String coupon_price) {
            this.coupon_price = coupon_price;
        }

        public int getIntegral() {
            return integral;
        }

        public void setIntegral(int integral) {
            this.integral = integral;
        }

        public String getIntegral_money() {
            return integral_money;
        }

        public void setIntegral_money(String integral_money) {
            this.integral_money = integral_money;
        }

        public String getUser_money() {
            return user_money;
        }

        public void setUser_money(String user_money) {
            this.user_money = user_money;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        /**
         * add_time is a boxed Long, so it is null when unset, and unboxing it into a long or
         * multiplying it by 1000 then throws NullPointerException. A set value of 1600000000 gives
         * 1600000000000 milliseconds.
         */
        public Long getAdd_time() {
            return add_time;
        }

        public void setAdd_time(Long add_time) {
            this.add_time = add_time;
        }

        public String getPay_name() {
            return pay_name;
        }

        public void setPay_name(String pay_name) {
            this.pay_name = pay_name;
        }

        public String getUser_note() {
            return user_note;
        }

        public void setUser_note(String user_note) {
            this.user_note = user_note;
        }

        public int getCount_goods_num() {
            return count_goods_num;
        }

        public void setCount_goods_num(int count_goods_num) {
            this.count_goods_num = count_goods_num;
        }

        public int getCancel_btn() {
            return cancel_btn;
        }

        public void setCancel_btn(int cancel_btn) {
            this.cancel_btn = cancel_btn;
        }

        public int getReceive_btn() {
            return receive_btn;
        }

        public void setReceive_btn(int receive_btn) {
            this.receive_btn = receive_btn;
        }

        public int getPay_btn() {
            return pay_btn;
        }

        public void setPay_btn(int pay_btn) {
            this.pay_btn = pay_btn;
        }

        public int getShipping_btn() {
            return shipping_btn;
        }

        public void setShipping_btn(int shipping_btn) {
            this.shipping_btn = shipping_btn;
        }

        public int getPicking_btn() {
            return picking_btn;
        }

        public void setPicking_btn(int picking_btn) {
            this.picking_btn = picking_btn;
        }

        public int getReturn_btn() {
            return return_btn;
        }

        public void setReturn_btn(int return_btn) {
            this.return_btn = return_btn;
        }

        public List<GoodsListBean> getGoods_list() {
            return goods_list;
        }

        /**
         * Stores the list reference itself, so later changes to the passed list also change this
         * order, and count_goods_num is left as it was.
         */
        public void setGoods_list(List<GoodsListBean> goods_list) {
            this.goods_list = goods_list;
        }

        /**
         * One item of an order: rec_id for the row, order_id back to its order, goods_id, name,
         * thumb, spec_key_name, goods_price, quantity and comment flag. order_id repeats the
         * parent's id, but nothing here keeps the two in step.
         */
        public static class GoodsListBean {

            private int rec_id;
            private int order_id;
            private int goods_id;
            private String goods_name;
            private String thumb;
            private String spec_key_name;
            private String goods_price;
            /**
             * goods_num is an int, so multiplying price by quantity needs goods_price parsed
             * first: "12.50" and 3 give 37.50.
             */
            private int goods_num;
            /**
             * is_comment is an int flag. CommentListBean reuses this same item type for the goods
             * still waiting for a comment.
             */
            private int is_comment;

            public int getRec_id() {
                return rec_id;
            }

            public void setRec_id(int rec_id) {
                this.rec_id = rec_id;
            }

            public int getOrder_id() {
                return order_id;
            }

            public void setOrder_id(int order_id) {
                this.order_id = order_id;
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

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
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

            public int getGoods_num() {
                return goods_num;
            }

            public void setGoods_num(int goods_num) {
                this.goods_num = goods_num;
            }

            public int getIs_comment() {
                return is_comment;
            }

            public void setIs_comment(int is_comment) {
                this.is_comment = is_comment;
            }
        }
    }
}
