/*
 * Reply holder with status, msg and a data object of per-user flags and profile fields. DataBean
 * stores ints such as sign_day, vip_level and several *_status values, next to strings such as
 * nickname and head_pic. Accessors return fields unchanged. Three setters return the bean for
 * chaining, and the rest return void.
 */
package com.belroria.app.bean;

/**
 * Declares status and msg itself rather than extending StatusResponse, so it is not a
 * StatusResponse subtype.
 */
public class TaskBean {

    private int status;
    private String msg;
    /**
     * Null until set or parsed, so getData() must be checked before reading any flag.
     */
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * All numeric fields are primitive ints, so an absent key reads as 0, which cannot be told
     * apart from an explicit 0.
     */
    public static class DataBean {

        /**
         * With Gson's default naming, each field is filled from the key of the same spelling.
         */
        private int share_status;
        private int info_status;
        private int sign_day;
        private int answer_status;
        private int tutorial_status;
        private int is_distribut;
        private String head_pic;
        private String wechat_num;
        private String member_name;
        private int user_level;
        private int vip_level;
        private int reg_status;
        private int wechat_status;
        /**
         * An int, so an id above 2147483647 in the data cannot be parsed here.
         */
        private int user_id;
        private String nickname;
        private int article_status;
        private int square_status;

        public String getNickname() {
            return nickname;
        }

        /**
         * Returns this, so calls can be chained, for example
         * setNickname("a").setAnswer_status(1).setSquare_status(0).
         */
        public DataBean setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public int getAnswer_status() {
            return answer_status;
        }

        /**
         * One of the three chaining setters. A chain must end before any void setter.
         */
        public DataBean setAnswer_status(int answer_status) {
            this.answer_status = answer_status;
            return this;
        }

        public int getSquare_status() {
            return square_status;
        }

        /**
         * The last of the three setters that return the bean.
         */
        public DataBean setSquare_status(int square_status) {
            this.square_status = square_status;
            return this;
        }

        public int getUser_id() {
            return user_id;
        }

        /**
         * Returns void like the remaining setters, so it cannot be used inside a chain.
         */
        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getHead_pic() {
            return head_pic;
        }

        public void setHead_pic(String head_pic) {
            this.head_pic = head_pic;
        }

        public int getIs_distribut() {
            return is_distribut;
        }

        public void setIs_distribut(int is_distribut) {
            this.is_distribut = is_distribut;
        }

        public int getVip_level() {
            return vip_level;
        }

        public void setVip_level(int vip_level) {
            this.vip_level = vip_level;
        }

        public String getWechat_num() {
            return wechat_num;
        }

        public void setWechat_num(String wechat_num) {
            this.wechat_num = wechat_num;
        }

        /**
         * Returns the stored int as is; nothing here counts or updates days.
         */
        public int getSign_day() {
            return sign_day;
        }



        public void setSign_day(int sign_day) {
            this.sign_day = sign_day;
        }

        public String getMember_name() {
            return member_name;
        }

        public void setMember_name(String member_name) {
            this.member_name = member_name;
        }

        public int getUser_level() {
            return user_level;
        }

        public void setUser_level(int user_level) {
            this.user_level = user_level;
        }

        public int getWechat_status() {
            return wechat_status;
        }

        public void setWechat_status(int wechat_status) {
            this.wechat_status = wechat_status;
        }

        public int getInfo_status() {
            return info_status;
        }

        public void setInfo_status(int info_status) {
            this.info_status = info_status;
        }

        public int getTutorial_status() {
            return tutorial_status;
        }

        public void setTutorial_status(int tutorial_status) {
            this.tutorial_status = tutorial_status;
        }

        public int getArticle_status() {
            return article_status;
        }

        public void setArticle_status(int article_status) {
            this.article_status = article_status;
        }

        public int getShare_status() {
            return share_status;
        }

        public void setShare_status(int share_status) {
            this.share_status = share_status;
        }

        public int getReg_status() {
            return reg_status;
        }

        public void setReg_status(int reg_status) {
            this.reg_status = reg_status;
        }

    }
}
