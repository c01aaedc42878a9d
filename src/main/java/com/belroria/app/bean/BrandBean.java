/*
 * Gson-shaped holder for one brand's name, description, header background picture and logo.
 */
package com.belroria.app.bean;

public class BrandBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private String desc;
        /**
         * Header background and logo urls.
         */
        private String image;
        private String logo;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getImage() {
            return image;
        }

        public String getLogo() {
            return logo;
        }
    }
}
