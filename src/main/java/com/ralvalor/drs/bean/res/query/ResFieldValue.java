/*
 * Holds one field of a returned record: the raw value and, when isCode is 1, the translated text
 * for a code field in codeValue.
 */
package com.ralvalor.drs.bean.res.query;

import java.io.Serializable;

/**
 * query 响应中一条记录的一个字段值
 */
public class ResFieldValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 字段名
	 */
	private String field;

	/**
	 * 字段值
	 */
	private String value;

	/**
	 * 是否为代码字段：1 是，0 否
	 */
	private int isCode;

	/**
	 * 代码字段翻译后的值
	 */
	private String codeValue;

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

	/**
	 * A primitive int, so an unset flag reads as 0, meaning not a code field. In that case
	 * codeValue may be null.
	 */
	public int getIsCode() {
		return isCode;
	}

	public void setIsCode(int isCode) {
		this.isCode = isCode;
	}

	public String getCodeValue() {
		return codeValue;
	}

	public void setCodeValue(String codeValue) {
		this.codeValue = codeValue;
	}

}
