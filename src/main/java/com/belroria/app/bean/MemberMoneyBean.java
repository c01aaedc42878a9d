/*
 * Each row holds a nickname, a money string, a status text, a creation time and a nested buyer
 * with head_pic. The list and every field have getters and setters. The setters store references
 * as given, so a list passed to setData is shared, not copied.
 */
package com.belroria.app.bean;

import java.util.List;

/**
 * Sales performance reply: one row per commission record.
 */
public class MemberMoneyBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String nickname;
        /**
         * money is a String, so any total needs parsing first, and a malformed value fails at that
         * parse, not here.
         */
        private String money;
        private String status_desc;
        /**
         * Seconds since the epoch, as a numeric string.
         */
        private String create_time;
        /**
         * buyer is a nested object that is null when the reply lacks it, so reading
         * getBuyer().getHead_pic() needs a null check first.
         */
        private BuyerBean buyer;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getStatus_desc() {
            return status_desc;
        }

        public void setStatus_desc(String status_desc) {
            this.status_desc = status_desc;
        }

        /**
         * Returns the raw string. Turning it into milliseconds means parsing it as a long and
         * multiplying by 1000, so "1600000000" becomes 1600000000000.
         */
        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public BuyerBean getBuyer() {
            return buyer;
        }

        public void setBuyer(BuyerBean buyer) {
            this.buyer = buyer;
        }

        public static class BuyerBean {

            private String head_pic;

            public String getHead_pic() {
                return head_pic;
            }

            public void setHead_pic(String head_pic) {
                this.head_pic = head_pic;
            }
        }
    }
}
