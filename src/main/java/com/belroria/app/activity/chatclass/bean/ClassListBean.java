/*
 * Gson-shaped holder for a list of classes, each with an id, name, state, start date and picture,
 * all kept as strings with getters only.
 */
package com.belroria.app.activity.chatclass.bean;

import java.util.List;

public class ClassListBean {

    /**
     * Null when the answer has no data field, since Gson leaves absent fields unset.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String name;
        /**
         * "0" not started, "1" in progress, "2" finished.
         */
        private String state;
        private String start_date;
        private String picture;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getState() {
            return state;
        }

        public String getStart_date() {
            return start_date;
        }

        public String getPicture() {
            return picture;
        }
    }
}
