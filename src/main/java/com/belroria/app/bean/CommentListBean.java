package com.belroria.app.bean;

import java.util.List;

/**
 * The goods still waiting for a comment, one row per order item.
 */
public class CommentListBean {

    private List<OrderListBean.DataBean.GoodsListBean> data;

    public List<OrderListBean.DataBean.GoodsListBean> getData() {
        return data;
    }
}
