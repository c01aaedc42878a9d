/*
 * Public fields for an article row: id, title, description and thumbnail.
 */
package com.belroria.app.bean;

public class Article {

    public long article_id;
    public String title;
    public String description;
    public String thumb;

}
