package com.belroria.app.bean;

/**
 * Profile completeness reply for PersonalActivity.
 */
public class PersonalBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The *_status flags are 1 when that part of the profile is filled in; province is 0 when no
     * area is set. "childen" is spelled as the server sends it.
     */
    public static class DataBean {

        private int parental_status;
        private int childen_status;
        private int interest_status;
        private int province;

        public int getParental_status() {
            return parental_status;
        }

        public void setParental_status(int parental_status) {
            this.parental_status = parental_status;
        }

        public int getChilden_status() {
            return childen_status;
        }

        public void setChilden_status(int childen_status) {
            this.childen_status = childen_status;
        }

        public int getInterest_status() {
            return interest_status;
        }

        public void setInterest_status(int interest_status) {
            this.interest_status = interest_status;
        }

        public int getProvince() {
            return province;
        }

        public void setProvince(int province) {
            this.province = province;
        }
    }
}
