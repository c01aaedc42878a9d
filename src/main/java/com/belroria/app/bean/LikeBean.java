/*
 * Wraps one DataBean carrying an article's like state; a missing value reads 0, which is not the
 * liked value.
 */
package com.belroria.app.bean;

public class LikeBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * 1 when the article is liked.
         */
        private int is_point;

        public int getIs_point() {
            return is_point;
        }
    }
}
