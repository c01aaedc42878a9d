/*
 * Holds the tutorial video reply, whose only payload is one video URL inside a data object; both
 * data and url may be null until set.
 */
package com.belroria.app.bean;

/**
 * Tutorial video reply: data.url is the video to play.
 */
public class VideoBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
