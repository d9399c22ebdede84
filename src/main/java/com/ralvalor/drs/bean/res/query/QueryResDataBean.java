/*
 * Holds one returned record as its source ID plus an ordered list of field values. Each
 * ResFieldValue names its own field, so a value can be found by name instead of by position.
 */
package com.ralvalor.drs.bean.res.query;

import com.ralvalor.drs.bean.res.ResDataBase;

import java.util.List;

/**
 * query 响应中的一条记录
 */
public class QueryResDataBean extends ResDataBase {

	private static final long serialVersionUID = 1L;

	/**
	 * 数据来源ID
	 */
	private String sourceId;

	/**
	 * 字段值列表
	 */
	private List<ResFieldValue> fieldValues;

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public List<ResFieldValue> getFieldValues() {
		return fieldValues;
	}

	public void setFieldValues(List<ResFieldValue> fieldValues) {
		this.fieldValues = fieldValues;
	}

}
