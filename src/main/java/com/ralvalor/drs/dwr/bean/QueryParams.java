/*
 * Serializable bean that holds eight query values: a table name, a dsid, a field list, a
 * condition, a row count, policeName, policeSfzh and unitCode. It has no logic of its own, and
 * each field has a plain getter and setter. The fastjson annotation on the class fixes the order
 * of the properties when the bean is written as JSON.
 */
package com.ralvalor.drs.dwr.bean;

import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

/**
 * fastjson writes the properties in this listed order rather than sorting them alphabetically, so
 * a new property should also be added here to get a fixed position.
 */
@JSONType(orders = {"tableName", "dsid", "fields", "condition", "rows", "policeName", "policeSfzh", "unitCode"})
public class QueryParams implements Serializable {
    private String tableName;
    private String dsid;
    private String fields;
    private String condition;
    // Because this is a primitive, an unset value reads as 0 rather than null, and JSON that has
    // no rows key binds to 0.
    private int rows;
    private String policeName;
    private String policeSfzh;
    private String unitCode;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDsid() {
        return dsid;
    }

    public void setDsid(String dsid) {
        this.dsid = dsid;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public String getPoliceName() {
        return policeName;
    }

    public void setPoliceName(String policeName) {
        this.policeName = policeName;
    }

    public String getPoliceSfzh() {
        return policeSfzh;
    }

    public void setPoliceSfzh(String policeSfzh) {
        this.policeSfzh = policeSfzh;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }
}
