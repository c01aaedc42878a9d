/*
 * Getter-and-setter holder for a reply with status, msg and a data object. The data object holds
 * three period blocks named day, month and all. Each block is its own nested class with the same
 * six Double figures, so a reply's three sections map onto three parallel objects. Nothing here
 * computes values; callers read the figures through the getters.
 */
package com.belroria.app.bean;

/**
 * Declares status and msg itself rather than extending StatusResponse, so it cannot be passed
 * where a StatusResponse is expected.
 */
public class AchievementIndexBean {

    /**
     * Null until set or parsed, so getData().getDay() fails on a reply without a data object.
     */
    private DataBean data;
    private String msg;
    /**
     * A primitive int, so an absent key leaves it at 0 rather than null.
     */
    private int status;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Groups the three period blocks. Any of them is null when its key is absent from the reply.
     */
    public static class DataBean {

        /**
         * With Gson's default naming, each field reads the key of the same spelling, so renaming a
         * field changes which key fills it.
         */
        private DayBean day;
        private MonthBean month;
        private AllBean all;

        public DayBean getDay() {
            return day;
        }

        public void setDay(DayBean day) {
            this.day = day;
        }

        public MonthBean getMonth() {
            return month;
        }

        public void setMonth(MonthBean month) {
            this.month = month;
        }

        public AllBean getAll() {
            return all;
        }

        public void setAll(AllBean all) {
            this.all = all;
        }

        /**
         * Has the same six fields as MonthBean and DayBean but is a separate type. Code that
         * formats all three needs a version for each class or must copy the values out.
         */
        public static class AllBean {
            /**
             * The figures are boxed Doubles, so an absent key gives null, and unboxing it to
             * double throws NullPointerException.
             */
            private Double order_count;
            private Double sale_amount;
            private Double total_bonus;
            private Double order_people;
            private Double user_count;
            private Double vip_count;

            /**
             * May return null when the key was missing. Check it before arithmetic or formatting.
             */
            public Double getOrder_count() {
                return order_count;
            }

            public void setOrder_count(Double order_count) {
                this.order_count = order_count;
            }

            public Double getSale_amount() {
                return sale_amount;
            }

            public void setSale_amount(Double sale_amount) {
                this.sale_amount = sale_amount;
            }

            public Double getTotal_bonus() {
                return total_bonus;
            }

            public void setTotal_bonus(Double total_bonus) {
                this.total_bonus = total_bonus;
            }

            public Double getOrder_people() {
                return order_people;
            }

            public void setOrder_people(Double order_people) {
                this.order_people = order_people;
            }

            public Double getUser_count() {
                return user_count;
            }

            public void setUser_count(Double user_count) {
                this.user_count = user_count;
            }

            public Double getVip_count() {
                return vip_count;
            }

            public void setVip_count(Double vip_count) {
                this.vip_count = vip_count;
            }
        }

        /**
         * Same six Double fields as AllBean, holding the month section of the reply.
         */
        public static class MonthBean {
            private Double order_count;
            private Double sale_amount;
            private Double total_bonus;
            private Double order_people;
            private Double user_count;
            private Double vip_count;

            /**
             * Returns null when the key was absent, like every getter in these blocks.
             */
            public Double getOrder_count() {
                return order_count;
            }

            public void setOrder_count(Double order_count) {
                this.order_count = order_count;
            }

            public Double getSale_amount() {
                return sale_amount;
            }

            public void setSale_amount(Double sale_amount) {
                this.sale_amount = sale_amount;
            }

            public Double getTotal_bonus() {
                return total_bonus;
            }

            public void setTotal_bonus(Double total_bonus) {
                this.total_bonus = total_bonus;
            }

            public Double getOrder_people() {
                return order_people;
            }

            public void setOrder_people(Double order_people) {
                this.order_people = order_people;
            }

            public Double getUser_count() {
                return user_count;
            }

            public void setUser_count(Double user_count) {
                this.user_count = user_count;
            }

            public Double getVip_count() {
                return vip_count;
            }

            public void setVip_count(Double vip_count) {
                this.vip_count = vip_count;
            }
        }

        /**
         * Same six Double fields as AllBean, holding the day section of the reply.
         */
        public static class DayBean {
            private Double order_count;
            private Double sale_amount;
            private Double total_bonus;
            private Double order_people;
            private Double user_count;
            private Double vip_count;

            /**
             * Returns null when the key was absent. Unboxing it without a check throws.
             */
            public Double getOrder_count() {
                return order_count;
            }

            public void setOrder_count(Double order_count) {
                this.order_count = order_count;
            }

            public Double getSale_amount() {
                return sale_amount;
            }

            public void setSale_amount(Double sale_amount) {
                this.sale_amount = sale_amount;
            }

            public Double getTotal_bonus() {
                return total_bonus;
            }

            public void setTotal_bonus(Double total_bonus) {
                this.total_bonus = total_bonus;
            }

            public Double getOrder_people() {
                return order_people;
            }

            public void setOrder_people(Double order_people) {
                this.order_people = order_people;
            }

            public Double getUser_count() {
                return user_count;
            }

            public void setUser_count(Double user_count) {
                this.user_count = user_count;
            }

            public Double getVip_count() {
                return vip_count;
            }

            public void setVip_count(Double vip_count) {
                this.vip_count = vip_count;
            }
        }
    }
}
