/*
 * Pairs one field name with its value inside an operate record. Both are Strings, so numbers
 * arrive as unconverted text.
 */
package com.ralvalor.drs.bean.req.operate;

import java.io.Serializable;

/**
 * operate 请求中一条记录的一个字段值
 */
public class OperateFieldValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 字段名
	 */
	private String field;

	/**
	 * 字段值
	 */
	private String value;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
