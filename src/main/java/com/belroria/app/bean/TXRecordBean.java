/*
 * Holds the withdrawal record reply as a list of rows, one per request. Each row keeps the request
 * time, bank name, amount, status text and remark as strings, exactly as received, with no
 * formatting or parsing done here.
 */
package com.belroria.app.bean;

import java.util.List;

/**
 * Withdrawal records, one row per request.
 */
public class TXRecordBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Seconds since the epoch, as a numeric string.
         */
        private String create_time;
        /**
         * Bank name for the request, stored as received.
         */
        private String bank_name;
        /**
         * The amount is text, so it keeps the reply's decimal form; parse it before adding amounts
         * together.
         */
        private String money;
        private String status_desc;
        /**
         * "" when there is none.
         */
        private String remark;

        /**
         * Returns the raw string; showing it as a date means parsing it as a long and scaling
         * seconds to milliseconds, so 1000 seconds become 1000000 ms.
         */
        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getBank_name() {
            return bank_name;
        }

        public void setBank_name(String bank_name) {
            this.bank_name = bank_name;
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

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
