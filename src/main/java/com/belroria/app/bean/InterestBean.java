package com.belroria.app.bean;

import java.util.List;

/**
 * The user's saved interests: HabitBean ids as numeric strings.
 */
public class InterestBean {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
