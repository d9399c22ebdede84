/*
 * Carries one system parameter as a serializable code/value pair, with an optional parent code
 * that groups related parameters under a common key.
 */
package com.ralvalor.drs.model;

import java.io.Serializable;

/**系统运行参数（T_SYSTEM_CONFIG），按编码存取，可按上级编码分组 */
public class SystemConfig implements Serializable {

	/**
	 * Fixed, so deserialization still works after the class is recompiled.
	 */
	private static final long serialVersionUID = -2125935931466946402L;

	private String code;//参数编码，主键
	private String value;//参数值
	private String parentCode;//上级编码
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getParentCode() {
		return parentCode;
	}
	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}
	
}
