/*
 * Holds the name, remark text, kind and column list of one table or view as a plain mutable bean.
 */
package com.ralvalor.basecode.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 表或视图:名称、注释、类型与列
 */
public class Table {

	/** 对象类型 */
	public static enum Types {
		table, view
	}

	private String name;

	/** 表注释(REMARKS),没有注释时为 "" */
	private String desc = "";

	/**
	 * Null until setType is called.
	 */
	private Types type;

	/**
	 * Starts as an empty list, and the getter returns this list itself, so callers can add columns
	 * to it; setColumns replaces it, null included.
	 */
	private List<Column> columns = new ArrayList<Column>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc 注释,null 按 "" 保存
	 */
	public void setDesc(String desc) {
		this.desc = desc == null ? "" : desc;
	}

	public Types getType() {
		return type;
	}

	public void setType(Types type) {
		this.type = type;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public void setColumns(List<Column> columns) {
		this.columns = columns;
	}
}
