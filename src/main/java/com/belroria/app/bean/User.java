/*
 * Public head_pic, token, user_id, nickname, openid and invite_code fields.
 */
package com.belroria.app.bean;

public class User {

    public String head_pic;
    public String token;
    public long user_id;
    public String nickname;
    public String openid;
    public String invite_code;

}
