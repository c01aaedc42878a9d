/*
 * Holds the category tree parsed by Gson in three levels: top categories, each with second-level
 * menus, each with third-level entries. Every level has an id, a name and a mobile name, and the
 * third level adds a picture and a type. The top level can be edited only through its isclick
 * flag, which the server does not send and starts false; the client sets it to mark the entry
 * selected in the left list. The two lower levels have setters on most fields, so the client can
 * change them after parsing.
 */
package com.belroria.app.bean;

import java.util.List;

public class ClassifyTxtBean {

    /**
     * Parsed alongside the list; this class gives it no meaning.
     */
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * A top-level category with its second-level menus.
     */
    public static class DataBean {

        private int id;
        private String name;
        /**
         * A second name beside name; all three levels carry both.
         */
        private String mobile_name;
        /**
         * Local only: the entry selected in the left list.
         */
        private boolean isclick;
        /**
         * Null when a category arrives without second-level menus.
         */
        private List<TmenuBean> tmenu;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile_name() {
            return mobile_name;
        }

        public boolean isIsclick() {
            return isclick;
        }

        /**
         * The client must clear the previous entry's flag itself; nothing here keeps only one
         * entry selected.
         */
        public void setIsclick(boolean isclick) {
            this.isclick = isclick;
        }

        public List<TmenuBean> getTmenu() {
            return tmenu;
        }

        public static class TmenuBean {

            private int id;
            private String name;
            private String mobile_name;
            /**
             * Third-level entries, null when the server sends none.
             */
            private List<SubMenuBean> sub_menu;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getMobile_name() {
                return mobile_name;
            }

            public void setMobile_name(String mobile_name) {
                this.mobile_name = mobile_name;
            }

            public List<SubMenuBean> getSub_menu() {
                return sub_menu;
            }

            public void setSub_menu(List<SubMenuBean> sub_menu) {
                this.sub_menu = sub_menu;
            }

            public static class SubMenuBean {

                private int id;
                private String name;
                private String mobile_name;
                private String image;
                /**
                 * "brand" for a brand entry, otherwise empty.
                 */
                private String type;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setMobile_name(String mobile_name) {
                    this.mobile_name = mobile_name;
                }

                public String getImage() {
                    return image;
                }

                public void setImage(String image) {
                    this.image = image;
                }

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }
            }
        }
    }
}
