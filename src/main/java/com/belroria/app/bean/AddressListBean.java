/*
 * Gson-shaped holder for a user's delivery addresses. Each entry has its id, the receiver's name
 * and phone, province, city and district as numeric ids paired with their names, the street detail
 * and a default flag.
 */
package com.belroria.app.bean;

import java.util.List;

public class AddressListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Numeric, unlike most ids in these beans, which are strings.
         */
        private int address_id;
        private String consignee;
        private String mobile;
        /**
         * Region ids, each with its name in the matching _desc field.
         */
        private int province;
        private int city;
        private int district;
        private String province_desc;
        private String city_desc;
        private String district_desc;
        /**
         * The street detail only; province, city and district names are kept separately.
         */
        private String address;
        /**
         * 1 for the default address.
         */
        private int is_default;

        public int getAddress_id() {
            return address_id;
        }

        public String getConsignee() {
            return consignee;
        }

        public String getMobile() {
            return mobile;
        }

        public int getProvince() {
            return province;
        }

        public int getCity() {
            return city;
        }

        public int getDistrict() {
            return district;
        }

        public String getProvince_desc() {
            return province_desc;
        }

        public String getCity_desc() {
            return city_desc;
        }

        public String getDistrict_desc() {
            return district_desc;
        }

        public String getAddress() {
            return address;
        }

        public int getIs_default() {
            return is_default;
        }
    }
}
