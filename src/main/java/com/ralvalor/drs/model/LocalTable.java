/*
 * Bean for one local resource table, keyed by table name, with its description and a column list
 * that starts empty and is filled separately.
 */
package com.ralvalor.drs.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**本地资源表（T_SYSDATA_STRUCT）*/
public class LocalTable implements Serializable {

	private static final long serialVersionUID = -3326207931498127715L;

	/**
	 * 本地表名，即主键（C_LOCAL_TABLENAME）
	 */
	private String name;
	
	/**
	 * 本地表中文描述（C_LOCAL_TABLEDESC）
	 */
	private String comment;
	
	/**
	 * 本地表字段。不随表一起入库或读出：字段单独保存在T_SYSDATA_STRUCT_COLUMN中，
	 * 需要时由调用方通过LocalColumnDao取出后setColumns。
	 */
	private List<LocalTableColumn> columns = new ArrayList<LocalTableColumn>();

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

	public List<LocalTableColumn> getColumns() {
		return columns;
	}

	/**
	 * Replaces the list instance itself; passing null drops the initial empty list, after which
	 * getColumns returns null.
	 */
	public void setColumns(List<LocalTableColumn> columns) {
		this.columns = columns;
	}
	
}
