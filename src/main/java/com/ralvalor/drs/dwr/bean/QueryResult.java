package com.ralvalor.drs.dwr.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result table shown by the query test bench (BsTestDWR): column names, one String[] per row in
 * the same column order, the total and current row counts, and the error text when the call
 * failed.
 */
public class QueryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String[] fields;

    private int totalRows;

    private int currRows;

    /**
     * Starts empty; callers append rows through getDataRows().add(...).
     */
    private List<String[]> dataRows = new ArrayList<String[]>();

    /**
     * null on success
     */
    private String err;

    public String[] getFields() {
        return fields;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    public int getCurrRows() {
        return currRows;
    }

    public void setCurrRows(int currRows) {
        this.currRows = currRows;
    }

    public List<String[]> getDataRows() {
        return dataRows;
    }

    public void setDataRows(List<String[]> dataRows) {
        this.dataRows = dataRows;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }
}
