package com.ralvalor.drs.bean;

/**
 * One column row of the outside-table import sheet (OutsideTableDaoImpl.impMapFromExcel). The
 * sheet columns are 表名, 表中文名, 字段, 名称, 类型, 长度 (Const.IMP_EXCEL_COLUMN_TITLE); the reader
 * maps sheet column j to the (j-2)-th declared field, so these four fields must stay in this order
 * and no other field may be added. An "int" field is parsed as a number, everything else is set
 * as text. The property names match basecode.db.Column, into which each row is copied.
 */
public class ImpOutColumExcelBean {

    /**
     * 字段
     */
    private String name;

    /**
     * 名称
     */
    private String desc;

    /**
     * 类型
     */
    private String typeName;

    /**
     * 长度
     */
    private int length;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
