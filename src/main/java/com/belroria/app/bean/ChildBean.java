package com.belroria.app.bean;

import java.io.Serializable;

public class ChildBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Passed from ChildActivity to Child2Activity as an Intent extra.
     */
    public static class DataBean implements Serializable {

        private String username;
        /**
         * 1 boy, 2 girl.
         */
        private int sex;
        /**
         * Seconds since the epoch, as a decimal string.
         */
        private String birthday;
        private String grade;
        private String achievement;

        public String getUsername() {
            return username;
        }

        public int getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getGrade() {
            return grade;
        }

        public String getAchievement() {
            return achievement;
        }
    }
}
