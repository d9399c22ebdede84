/*
 * DrsServiceClient.parseQueryResult fills one instance per item and sets codeValue only when code
 * is true. For plain fields codeValue therefore stays null, and code defaults to false.
 */
package com.ralvalor.drs.service;

import java.io.Serializable;

/**
 * 查询结果中一行的一个值。code 为 true 表示代码字段，此时 codeValue 为翻译后的值。
 */
public class Data implements Serializable {
	private static final long serialVersionUID = 1L;
	private String value;
	private boolean code;
	private String codeValue;

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public boolean isCode() {
		return code;
	}
	public void setCode(boolean code) {
		this.code = code;
	}
	public String getCodeValue() {
		return codeValue;
	}
	public void setCodeValue(String codeValue) {
		this.codeValue = codeValue;
	}
}
