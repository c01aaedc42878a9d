/*
 * Wraps one DataBean whose parental_status number names the user's family role; an unset value
 * reads 0, which matches none of the listed roles.
 */
package com.belroria.app.bean;

public class FamilyBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * 1 father, 2 mother, 3 grandfather, 4 grandmother.
         */
        private int parental_status;

        public int getParental_status() {
            return parental_status;
        }
    }
}
