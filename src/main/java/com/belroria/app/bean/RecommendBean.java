package com.belroria.app.bean;

import java.util.List;

/**
 * More articles for one recommend category; the rows have the article list's shape.
 */
public class RecommendBean {

    private List<AircleListBean.DataBean.AtrileBean> data;

    public List<AircleListBean.DataBean.AtrileBean> getData() {
        return data;
    }

    public void setData(List<AircleListBean.DataBean.AtrileBean> data) {
        this.data = data;
    }
}
