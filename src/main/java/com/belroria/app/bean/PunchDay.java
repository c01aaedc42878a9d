/*
 * One day cell: day number, month, year and today, start and placeholder flags.
 */
package com.belroria.app.bean;

public class PunchDay {

    public int day;///日期几号
    public int about_class;
    public String sgin_at;
    public int finish;
    public boolean isToday;///是否是今天
    public boolean start;
    public boolean isPlaceholder;///是否占位
    public int month;
    public int year;

}
