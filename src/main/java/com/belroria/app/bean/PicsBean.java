/*
 * Holds the parsed list of share materials, where each row pairs an id and a text with its
 * pictures. getData returns the held list itself, and the nested DataBean rows do nothing beyond
 * their accessors.
 */
package com.belroria.app.bean;

import java.util.List;

/**
 * Share material list: each row is a text and its pictures.
 */
public class PicsBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private int id;
        private String text;
        /**
         * Picture URLs, or local file paths.
         */
        private List<String> pictures;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Returns the held list, not a copy, so any change a caller makes to it also shows in this
         * row.
         */
        public List<String> getPictures() {
            return pictures;
        }

        public void setPictures(List<String> pictures) {
            this.pictures = pictures;
        }
    }
}
