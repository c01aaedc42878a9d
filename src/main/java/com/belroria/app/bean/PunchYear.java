/*
 * A year number, its PunchMonth list, a header and a start flag.
 */
package com.belroria.app.bean;

import java.util.List;

public class PunchYear {

    public int year;
    public List<PunchMonth> months;
    public PunchHeaderInfo headerInfo;
    public boolean isStart;//是否是开始年份

}
