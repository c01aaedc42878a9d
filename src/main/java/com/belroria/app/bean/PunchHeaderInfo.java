/*
 * A join date string and a dayOfWeek number, shared by PunchMonth and PunchYear.
 */
package com.belroria.app.bean;

public class PunchHeaderInfo {

    public String joinDate;
    public int dayOfWeek;
}
