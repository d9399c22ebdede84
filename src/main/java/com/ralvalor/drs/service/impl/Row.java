/*
 * Plain data holder for one row when building IDU XML: the operation type, the condition in source
 * and translated form, the row's columns and an operate id. The column list starts empty and has
 * no setter, so columns are added to the list that getColumns returns.
 */
package com.ralvalor.drs.service.impl;

import com.ralvalor.drs.util.DataOperateType;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼接IDU XML时的行对象
 * 
 */
public class Row {
	/**
	 * 操作类型
	 */
	private DataOperateType type;
	
	/**
	 * 原始条件
	 */
	private String srcCondition;
	
	/**
	 * 转译条件
	 */
	private String translateCondition;
	
	/**
	 * 列集合
	 */
	private List<Column> columns = new ArrayList<Column>();

	/**
	 * 操作ID
	 */
	private String operateId;
	
	public DataOperateType getType() {
		return type;
	}

	public void setType(DataOperateType type) {
		this.type = type;
	}

	public String getSrcCondition() {
		return srcCondition;
	}

	public void setSrcCondition(String srcCondition) {
		this.srcCondition = srcCondition;
	}

	public String getTranslateCondition() {
		return translateCondition;
	}

	public void setTranslateCondition(String translateCondition) {
		this.translateCondition = translateCondition;
	}



	public List<Column> getColumns() {
		return columns;
	}


	public String getOperateId() {
		return operateId;
	}

	public void setOperateId(String operateId) {
		this.operateId = operateId;
	}
	
}
