/*
 * Holds a member list reply in which each DataBean carries a member's nickname, title and
 * head_pic. Unlike most beans here, both the list and each row have setters, so code can build or
 * change rows as well as read them.
 */
package com.belroria.app.bean;

import java.util.List;

/**
 * Member list reply; the class name keeps its "Dean" spelling because the callers use it.
 */
public class MemberListDean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Stores the list reference itself without copying it, so later changes to the passed list
     * show through getData.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String nickname;
        private String title;
        private String head_pic;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHead_pic() {
            return head_pic;
        }

        public void setHead_pic(String head_pic) {
            this.head_pic = head_pic;
        }
    }
}
