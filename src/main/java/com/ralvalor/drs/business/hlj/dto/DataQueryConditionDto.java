package com.ralvalor.drs.business.hlj.dto;

import java.util.List;

/**
 * One column condition read from the where clause: the column name, the operator code
 * ("1" = equals, "2" = like) and its values. DataQueryUtils turns a list of these into the
 * DateQueryConditionDto (tjxh + values) that is actually sent.
 */
public class DataQueryConditionDto {
    private String name;
    private String operator;
    private List<Object> value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value;
    }
}
