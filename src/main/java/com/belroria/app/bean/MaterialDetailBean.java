/*
 * Wraps one DataBean of share material, its text and its picture list. There are getters only, so
 * the list is null rather than empty when the reply has none.
 */
package com.belroria.app.bean;

import java.util.List;

public class MaterialDetailBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Share material: the copy text and the picture urls.
     */
    public static class DataBean {

        private String text;
        private List<String> pictures;

        public String getText() {
            return text;
        }

        public List<String> getPictures() {
            return pictures;
        }
    }
}
