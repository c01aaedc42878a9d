/*
 * Holds the user info reply that feeds the profile area: name, avatar, mobile, invite code and an
 * is_super flag, followed by the wallet figures, the order count badges and a banner list.
 * shareImg is not filled from a key of its own name but set afterwards by the caller, so it stays
 * null until then. Every getter returns what was stored, and no sums are made across the money
 * fields.
 */
package com.belroria.app.bean;

import java.util.List;

/**
 * User info reply: profile, wallet and order counts.
 */
public class UserInfoBean {

    /**
     * The whole reply body; it is null if never set, so check it before reading any field.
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
         * Profile texts, each null until set; mobile and invite_code are strings, so any leading
         * zeros survive.
         */
        private String nickname;
        private String head_pic;
        private String mobile;
        private String invite_code;
        /**
         * Int flag read as given; an unset value reads 0.
         */
        private int is_super;
        /**
         * Money values are strings, so 0.10 stays as written; nothing here checks that user_money
         * and frozen_money add up to total_money.
         */
        private String user_money;
        private String frozen_money;
        private String total_money;
        /**
         * Points are an int while coin is text, so the two need different handling when shown side
         * by side.
         */
        private int pay_points;
        private String coin;
        /**
         * Coupon count; an unset value reads 0 and so shows as no coupons.
         */
        private int coupon_count;
        /**
         * Order counts shown as badges: unpaid, unshipped and after-sale.
         */
        private int wait_pay;
        private int wait_send;
        /**
         * Like wait_pay and wait_send, it reads 0 when unset, which cannot be told apart from a
         * real zero.
         */
        private int return_count;
        /**
         * Share QR code picture; MeFragment sets it from the reply's share_qrcode.
         */
        private String shareImg;
        /**
         * Banner slides keep the reply's order; the list is null until set, so guard it before
         * iterating.
         */
        private List<BannerBean> banner;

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

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getInvite_code() {
            return invite_code;
        }

        public void setInvite_code(String invite_code) {
            this.invite_code = invite_code;
        }

        public int getIs_super() {
            return is_super;
        }

        public void setIs_super(int is_super) {
            this.is_super = is_super;
        }

        public String getUser_money() {
            return user_money;
        }

        public void setUser_money(String user_money) {
            this.user_money = user_money;
        }

        public String getFrozen_money() {
            return frozen_money;
        }

        public void setFrozen_money(String frozen_money) {
            this.frozen_money = frozen_money;
        }

        public String getTotal_money() {
            return total_money;
        }

        public void setTotal_money(String total_money) {
            this.total_money = total_money;
        }

        public int getPay_points() {
            return pay_points;
        }

        public void setPay_points(int pay_points) {
            this.pay_points = pay_points;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public int getCoupon_count() {
            return coupon_count;
        }

        public void setCoupon_count(int coupon_count) {
            this.coupon_count = coupon_count;
        }

        public int getWait_pay() {
            return wait_pay;
        }

        public void setWait_pay(int wait_pay) {
            this.wait_pay = wait_pay;
        }

        public int getWait_send() {
            return wait_send;
        }

        public void setWait_send(int wait_send) {
            this.wait_send = wait_send;
        }

        public int getReturn_count() {
            return return_count;
        }

        public void setReturn_count(int return_count) {
            this.return_count = return_count;
        }

        public String getShareImg() {
            return shareImg;
        }

        public void setShareImg(String shareImg) {
            this.shareImg = shareImg;
        }

        public List<BannerBean> getBanner() {
            return banner;
        }

        public void setBanner(List<BannerBean> banner) {
            this.banner = banner;
        }

        /**
         * A banner slide; type and item_id pick what a tap opens.
         */
        public static class BannerBean {

            /**
             * type stays a raw string, and an unset item_id reads 0.
             */
            private String type;
            private int item_id;
            /**
             * Picture for the slide, stored as received.
             */
            private String thumb;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getItem_id() {
                return item_id;
            }

            public void setItem_id(int item_id) {
                this.item_id = item_id;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }
        }
    }
}
