package com.belroria.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;

public class AircleListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One article section: its title, its first articles and the page to ask for next. A plain
     * article list (store stories) uses it for one article: article_id and title.
     */
    public static class DataBean {

        private int article_id;
        private int cat_id;
        private String title;
        private int page;
        private List<AtrileBean> atrile;

        public int getArticle_id() {
            return article_id;
        }

        public int getCat_id() {
            return cat_id;
        }

        public String getTitle() {
            return title;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public List<AtrileBean> getAtrile() {
            return atrile;
        }

        /**
         * An article; the list also builds title rows (articleTitle set) and "more" rows (getMore
         * set) from it.
         */
        public static class AtrileBean implements MultiItemEntity {

            private int article_id;
            private int cat_id;
            private String title;
            private String thumb;
            private String description;
            private String articleTitle;
            private String getMore;

            public int getArticle_id() {
                return article_id;
            }

            public int getCat_id() {
                return cat_id;
            }

            public String getTitle() {
                return title;
            }

            public String getThumb() {
                return thumb;
            }

            public String getDescription() {
                return description;
            }

            public String getArticleTitle() {
                return articleTitle;
            }

            public void setArticleTitle(String articleTitle) {
                this.articleTitle = articleTitle;
            }

            public String getGetMore() {
                return getMore;
            }

            public void setGetMore(String getMore) {
                this.getMore = getMore;
            }

            /**
             * 1 title row, 2 "more" row, 3 article row, as in RecommendAdapter.
             */
            @Override
            public int getItemType() {
                if (articleTitle != null) {
                    return 1;
                }
                if (getMore != null) {
                    return 2;
                }
                return 3;
            }
        }
    }
}
