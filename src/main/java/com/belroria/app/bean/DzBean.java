/*
 * Holds an id string and an integer is_point value.
 */
package com.belroria.app.bean;

public class DzBean {

    public String id;
    public int is_point;
}
