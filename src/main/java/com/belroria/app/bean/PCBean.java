package com.belroria.app.bean;

import java.util.List;

/**
 * Review page header reply: its banner slides have the home page's slider shape.
 */
public class PCBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<HomeBeanNew.DataBean.SliderBean> slider;

        public List<HomeBeanNew.DataBean.SliderBean> getSlider() {
            return slider;
        }

        public void setSlider(List<HomeBeanNew.DataBean.SliderBean> slider) {
            this.slider = slider;
        }
    }
}
