package com.ralvalor.drs.workflow.Bean;

import java.util.List;

/**
 * The "data" node a generic HTTP data interface returns for a query (CommonHttpInterFaceAdapter):
 * {"columnName": [...], "data": [[...], ...], "totalSize": n}. Each data row holds its values in
 * columnName order.
 */
public class QueryResutlDataBean {

    private List<String> columnName;

    private List<String[]> data;

    /**
     * Total number of matching rows, not only those of this page.
     */
    private long totalSize;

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

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
