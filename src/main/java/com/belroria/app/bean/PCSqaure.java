/*
 * Public id, title, image and two long time values, inherited by TopicDetail.
 */
package com.belroria.app.bean;

public class PCSqaure {

    public long id;
    public String title;
    public String image;
    public long ctime;
    public long utime;

}
