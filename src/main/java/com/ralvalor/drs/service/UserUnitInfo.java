/*
 * Plain mutable bean holding policeName, policeSfzh, unitCode, unitName, zdbs and code as strings.
 * There are no defaults or checks, so every field is null until its setter is called.
 */
package com.ralvalor.drs.service;

/**
 * 用户与单位信息（主要供代码转换与数据权限控制使用）
 */
public class UserUnitInfo {

	private String policeName;
	private String policeSfzh;
	private String unitCode;
	private String unitName;
	private String zdbs;// 在数据库中标识单位的唯一标识
	private String code;

	public String getPoliceName() {
		return policeName;
	}

	public void setPoliceName(String policeName) {
		this.policeName = policeName;
	}

	public String getPoliceSfzh() {
		return policeSfzh;
	}

	public void setPoliceSfzh(String policeSfzh) {
		this.policeSfzh = policeSfzh;
	}

	public String getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getZdbs() {
		return zdbs;
	}

	public void setZdbs(String zdbs) {
		this.zdbs = zdbs;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
