package com.ralvalor.drs.bean;

/**
 * One row of the local table column export (ExcelExportController, exp_localcolum.xls). The
 * fields are the sheet's columns in declaration order, under the titles 资源表字段名, 中文描述 and
 * 字段类型, so no other field may be added.
 */
public class LocalColumExcel {

    /**
     * 资源表字段名
     */
    private String fieldEnName;

    /**
     * 中文描述
     */
    private String fieldCnName;

    /**
     * 字段类型
     */
    private String fieldType;

    public String getFieldEnName() {
        return fieldEnName;
    }

    public void setFieldEnName(String fieldEnName) {
        this.fieldEnName = fieldEnName;
    }

    public String getFieldCnName() {
        return fieldCnName;
    }

    public void setFieldCnName(String fieldCnName) {
        this.fieldCnName = fieldCnName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
