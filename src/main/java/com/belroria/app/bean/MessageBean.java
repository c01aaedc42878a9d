/*
 * Holds a message list reply whose rows implement MultiItemEntity from the
 * BaseRecyclerViewAdapterHelper library, so a multi-type adapter asks each row for its item type.
 * getItemType returns the type field unchanged: the type in the reply directly decides the row's
 * layout, and setType changes that layout.
 */
package com.belroria.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Message list reply. Each row's type picks its layout in MessageAdapter: 1 a text message, 2 an
 * article with an image.
 */
public class MessageBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements MultiItemEntity {

        private int rec_id;
        private int type;
        private String title;
        private String message;
        private String image;
        /**
         * JSON text holding model and item_id, or "" when the message opens nothing.
         */
        private String extra;
        /**
         * Seconds since the epoch.
         */
        private long send_time;

        /**
         * No mapping or default is applied here; an unset type reads 0 and is passed straight
         * through.
         */
        @Override
        public int getItemType() {
            return type;
        }

        public int getRec_id() {
            return rec_id;
        }

        public void setRec_id(int rec_id) {
            this.rec_id = rec_id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        /**
         * extra must be parsed as JSON before model or item_id can be read. An empty string holds
         * neither, so code that parses it must check for "" first.
         */
        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        /**
         * send_time is a long count of seconds, so a millisecond clock or Date needs it multiplied
         * by 1000: 1600000000 becomes 1600000000000.
         */
        public long getSend_time() {
            return send_time;
        }

        public void setSend_time(long send_time) {
            this.send_time = send_time;
        }
    }
}
