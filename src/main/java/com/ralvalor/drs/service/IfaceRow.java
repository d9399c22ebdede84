/*
 * Holds one row for a data operation: its DataOperateType, a source condition, its IfaceColumn
 * list and an operate id, each behind a plain getter and setter.
 */
package com.ralvalor.drs.service;

import com.ralvalor.drs.util.DataOperateType;

import java.util.ArrayList;
import java.util.List;

public class IfaceRow {
	private DataOperateType type;
	private String srcCondition;
	/**
	 * Starts empty, so callers can add to getColumn() without calling setColumn first.
	 */
	private List<IfaceColumn> column = new ArrayList<IfaceColumn>();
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
	public List<IfaceColumn> getColumn() {
		return column;
	}
	public void setColumn(List<IfaceColumn> column) {
		this.column = column;
	}
	public String getOperateId() {
		return operateId;
	}
	public void setOperateId(String operateId) {
		this.operateId = operateId;
	}
}
