/*
 * Gson-shaped holder for a brand's articles, each with a string id, title, picture address and
 * short description.
 */
package com.belroria.app.bean;

import java.util.List;

public class CommentBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One article about a brand.
     */
    public static class DataBean {

        /**
         * A string here, while AircleListBean keeps article ids as ints.
         */
        private String article_id;
        private String title;
        private String thumb;
        private String des;

        public String getArticle_id() {
            return article_id;
        }

        public String getTitle() {
            return title;
        }

        public String getThumb() {
            return thumb;
        }

        public String getDes() {
            return des;
        }
    }
}
