/*
 * Plain holder describing one table by name, description and a list of ColumnBean entries; the
 * setter stores and the getter returns the same list reference, not a copy.
 */
package com.ralvalor.prs.bean;

import java.util.List;

/**
 * 
 * Description: 表结构信息(表名、表描述及字段列表)
 */
public class TableBean {

	/**
	 * 表名
	 */
	private String tabName;

	/**
	 * 表描述
	 */
	private String tabDesc;

	/**
	 * 字段列表
	 */
	private List<ColumnBean> colList;

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getTabDesc() {
		return tabDesc;
	}

	public void setTabDesc(String tabDesc) {
		this.tabDesc = tabDesc;
	}

	public List<ColumnBean> getColList() {
		return colList;
	}

	public void setColList(List<ColumnBean> colList) {
		this.colList = colList;
	}
}
