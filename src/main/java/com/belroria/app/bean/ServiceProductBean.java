/*
 * Holds the after-sale service list reply as a list of request rows. Each row pairs the goods name
 * and thumbnail with a status text and a creation time. Two int flags decide which action buttons
 * the row offers. The bean only stores and returns these values.
 */
package com.belroria.app.bean;

import java.util.List;

/**
 * After-sale service list reply.
 */
public class ServiceProductBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One after-sale service request. The *_btn flags are 1 when that action is offered.
     */
    public static class DataBean {

        /**
         * Id of the service request this row stands for; an unset value reads 0.
         */
        private int id;
        private String goods_name;
        private String thumb;
        /**
         * The status arrives as ready-made text and is shown as given; no status code is kept
         * beside it.
         */
        private String status_desc;
        /**
         * Seconds since the epoch, as a numeric string.
         */
        private String addtime;
        /**
         * Both flags read 0 when unset, so a missing value means that action is not offered; for
         * example, cancel_btn 1 with receive_btn 0 offers only cancel.
         */
        private int cancel_btn;
        private int receive_btn;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getStatus_desc() {
            return status_desc;
        }

        public void setStatus_desc(String status_desc) {
            this.status_desc = status_desc;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public int getCancel_btn() {
            return cancel_btn;
        }

        public void setCancel_btn(int cancel_btn) {
            this.cancel_btn = cancel_btn;
        }

        public int getReceive_btn() {
            return receive_btn;
        }

        public void setReceive_btn(int receive_btn) {
            this.receive_btn = receive_btn;
        }
    }
}
