/*
 * Holds one condition entry: a tjxh string paired with a raw List of values, exposed through plain
 * getters and setters.
 */
package com.ralvalor.drs.business.hlj.dto;

import java.util.List;

public class DateQueryConditionDto {
    private String tjxh;
    private List value;

    public String getTjxh() {
        return tjxh;
    }

    public void setTjxh(String tjxh) {
        this.tjxh = tjxh;
    }

    public List getValue() {
        return value;
    }

    public void setValue(List value) {
        this.value = value;
    }
}
