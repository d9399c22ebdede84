package com.ralvalor.drs.bean;

/**
 * One row of the local table export (ExcelExportController, exp_localtable.xls). The fields are
 * the sheet's columns in declaration order, under the titles 资源表名 and 中文描述, so no other
 * field may be added.
 */
public class LocalTableExcel {

    /**
     * 资源表名
     */
    private String name;

    /**
     * 中文描述
     */
    private String comment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
