/*
 * Mutable holder linking a column name and value to the outside-table column it corresponds to. It
 * has only accessors, so all filling and reading happen in its callers.
 */
package com.ralvalor.drs.service.impl;

import com.ralvalor.drs.model.OutsideTableColumn;

/**
 * 拼接IDU XML时的列对象
 * 
 */
public class Column {
	/**
	 * 列名
	 */
	private String name;
	
	/**
	 * 列值
	 */
	private String value;
	
	/**
	 * 对应的外部表字段
	 */
	private OutsideTableColumn outColumn;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public OutsideTableColumn getOutColumn() {
		return outColumn;
	}

	public void setOutColumn(OutsideTableColumn outColumn) {
		this.outColumn = outColumn;
	}
}
