package com.belroria.app.bean;

import java.util.List;

public class HabitBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One interest the user can pick.
     */
    public static class DataBean {

        private int id;
        private String title;
        /**
         * Local only: already saved as one of the user's interests.
         */
        private boolean selected;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
