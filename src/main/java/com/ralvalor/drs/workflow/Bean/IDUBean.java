package com.ralvalor.drs.workflow.Bean;

import java.util.List;

/**
 * Write request body posted by CommonHttpInterFaceAdapter to a generic HTTP data interface:
 * {"type", "condition", "columnName", "data"}.
 */
public class IDUBean {

    /**
     * "A" insert, "U" update, "D" delete.
     */
    private String type;

    /**
     * Row selection of an update or delete as "field=value" pairs joined by "&"; null for insert.
     */
    private String condition;

    /**
     * Outside column names; each data row holds its values in this order.
     */
    private List<String> columnName;

    private List<String[]> data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public List<String> getColumnName() {
        return columnName;
    }

    public void setColumnName(List<String> columnName) {
        this.columnName = columnName;
    }

    public List<String[]> getData() {
        return data;
    }

    public void setData(List<String[]> data) {
        this.data = data;
    }
}
