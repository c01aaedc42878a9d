package com.belroria.app.bean;

import java.util.List;

public class CZPriceBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One top-up amount and the text shown under it.
     */
    public static class DataBean {

        private String money;
        private String desc;

        public String getMoney() {
            return money;
        }

        public String getDesc() {
            return desc;
        }
    }
}
