package com.ralvalor.drs.ppc.bean;

/**
 * One field of a PPC record: {field, value}. Used both for rows sent in operate calls and for
 * rows returned by queries.
 */
public class FieldValuesBean {

    private String field;

    private String value;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
