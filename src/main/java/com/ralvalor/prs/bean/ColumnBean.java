/*
 * Plain holder for one column's name, description and type text such as "NUMBER(10,2)", kept
 * unparsed; TableBean gathers these in its column list.
 */
package com.ralvalor.prs.bean;

/**
 * 
 * Description: 字段信息
 */
public class ColumnBean {

	/**
	 * 字段名
	 */
	private String colName;

	/**
	 * 字段描述
	 */
	private String colDesc;

	/**
	 * 字段类型, e.g. "VARCHAR2(50)" or "NUMBER(10,2)"
	 */
	private String colType;

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public String getColDesc() {
		return colDesc;
	}

	public void setColDesc(String colDesc) {
		this.colDesc = colDesc;
	}

	public String getColType() {
		return colType;
	}

	public void setColType(String colType) {
		this.colType = colType;
	}
}
