/*
 * Profile fields, plus a brand list of title and icon entries and a punch_list of PunchDay cells.
 */
package com.belroria.app.bean;

import java.util.List;

public class UserInfo {

    public String head_pic;
    public String nickname;
    public String invite_code;
    public String reg_time;
    public int vip_level;
    public List<Brand> brand;
    public List<PunchDay> punch_list;

    public static final class Brand {
        public String title;
        public String icon;

    }

}
