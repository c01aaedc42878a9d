package com.belroria.app.bean;

/**
 * Order detail reply: data.order_info has the same shape as an order list row.
 */
public class OrderDetailBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private OrderListBean.DataBean order_info;

        public OrderListBean.DataBean getOrder_info() {
            return order_info;
        }

        public void setOrder_info(OrderListBean.DataBean order_info) {
            this.order_info = order_info;
        }
    }
}
