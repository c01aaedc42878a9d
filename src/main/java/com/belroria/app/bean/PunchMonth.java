/*
 * One month of PunchDay cells with year, day count, header and placeholder and join flags.
 */
package com.belroria.app.bean;

import java.util.List;

public class PunchMonth {

    public int month;
    public int year;
    public int maxDays;//本月总天数
    public PunchHeaderInfo headerInfo;
    public List<PunchDay> days;
    public boolean isPlaceHolder;//是否是占位月份
    public boolean isJoin;//是否已经到了加入月份
}
