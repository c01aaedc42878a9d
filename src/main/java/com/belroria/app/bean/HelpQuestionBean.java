/*
 * Holds the help page reply: one DataBean with two lists, categories (id and name) and hot
 * questions (article id and title). Either list is null when the reply leaves it out, so callers
 * need a null check before iterating.
 */
package com.belroria.app.bean;

import java.util.List;

public class HelpQuestionBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The help categories and the most asked questions.
     */
    public static class DataBean {

        private List<CategoryBean> category;
        private List<HotBean> hot;

        public List<CategoryBean> getCategory() {
            return category;
        }

        public List<HotBean> getHot() {
            return hot;
        }

        public static class CategoryBean {

            private int cat_id;
            private String cat_name;

            public int getCat_id() {
                return cat_id;
            }

            public String getCat_name() {
                return cat_name;
            }
        }

        /**
         * A hot question pairs the article_id of an article with its title and carries nothing
         * else.
         */
        public static class HotBean {

            private int article_id;
            private String title;

            public int getArticle_id() {
                return article_id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
