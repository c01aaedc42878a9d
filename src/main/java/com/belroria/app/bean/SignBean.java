package com.belroria.app.bean;

/**
 * One day cell of the weekly sign-in row, built in TaskCenterActivity rather than parsed.
 */
public class SignBean {

    private String day;
    private boolean sign;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }
}
