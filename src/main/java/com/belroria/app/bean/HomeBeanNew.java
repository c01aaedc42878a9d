package com.belroria.app.bean;

import java.util.List;

/**
 * Home page blocks; the view holders bind the nested entry types.
 */
public class HomeBeanNew {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The home page blocks, in page order: popup ad, banner, menu, VIP goods, promoted goods,
         * big pictures, picture block, time-limited sale, four goods sections, product cards and
         * guessed likes. A block the answer leaves out is not shown.
         */
        private SliderBean ad;
        private List<SliderBean> slider;
        private List<MenuBean> menu;
        private VipProductBean vip;
        private PromGoods prom_goods;
        private List<BigPic> big_pic;
        private List<BigPic> pic_block;
        private List<Group> time_group;
        private Block zero_goods;
        private Block group_goods;
        private Block new_goods;
        private Block self_goods;
        private List<BigPic> product;
        private List<ContentBean> like;

        public SliderBean getAd() {
            return ad;
        }

        public List<SliderBean> getSlider() {
            return slider;
        }

        public List<MenuBean> getMenu() {
            return menu;
        }

        public VipProductBean getVip() {
            return vip;
        }

        public PromGoods getProm_goods() {
            return prom_goods;
        }

        public List<BigPic> getBig_pic() {
            return big_pic;
        }

        public List<BigPic> getPic_block() {
            return pic_block;
        }

        public List<Group> getTime_group() {
            return time_group;
        }

        public Block getZero_goods() {
            return zero_goods;
        }

        public Block getGroup_goods() {
            return group_goods;
        }

        public Block getNew_goods() {
            return new_goods;
        }

        public Block getSelf_goods() {
            return self_goods;
        }

        public List<BigPic> getProduct() {
            return product;
        }

        public List<ContentBean> getLike() {
            return like;
        }

        /**
         * A banner slide: its picture and the type and item id a tap opens.
         */
        public static class SliderBean {

            private String thumb;
            private String type;
            private int item_id;

            public String getThumb() {
                return thumb;
            }

            public String getType() {
                return type;
            }

            public int getItem_id() {
                return item_id;
            }
        }

        /**
         * A menu cell: icon, name, and the type and item id a tap opens.
         */
        public static class MenuBean {

            private String thumb;
            private String name;
            private String type;
            private int item_id;

            public String getThumb() {
                return thumb;
            }

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public int getItem_id() {
                return item_id;
            }
        }

        /**
         * A picture entry, optionally tied to goods whose price is shown.
         */
        public static class BigPic {

            private String thumb;
            private String ad_name;
            private String type;
            private int item_id;
            private GoodsBean goods;

            public String getThumb() {
                return thumb;
            }

            public String getAd_name() {
                return ad_name;
            }

            public String getType() {
                return type;
            }

            public int getItem_id() {
                return item_id;
            }

            public GoodsBean getGoods() {
                return goods;
            }

            public static class GoodsBean {

                private String shop_price;

                public String getShop_price() {
                    return shop_price;
                }
            }
        }

        /**
         * One time slot of the time-limited sale strip.
         */
        public static class Group {

            private String time;
            private String desc;
            private boolean ischecked;
            private List<ContentBean> product;

            public String getTime() {
                return time;
            }

            public String getDesc() {
                return desc;
            }

            public boolean isIschecked() {
                return ischecked;
            }

            public void setIschecked(boolean ischecked) {
                this.ischecked = ischecked;
            }

            /**
             * The slot's goods, listed under the strip while the slot is checked.
             */
            public List<ContentBean> getProduct() {
                return product;
            }
        }

        public static class PromGoods {

            private List<ContentBean> product;

            public List<ContentBean> getProduct() {
                return product;
            }
        }

        public static class VipProductBean {

            private List<VipBean.DataBean.ProductBean> product;

            public List<VipBean.DataBean.ProductBean> getProduct() {
                return product;
            }
        }

        /**
         * A goods section: its title picture, its goods, and the type and item id its "more"
         * link opens.
         */
        public static class Block {

            private String thumb;
            private String type;
            private int item_id;
            private List<ContentBean> product;

            public String getThumb() {
                return thumb;
            }

            public String getType() {
                return type;
            }

            public int getItem_id() {
                return item_id;
            }

            public List<ContentBean> getProduct() {
                return product;
            }
        }
    }
}
