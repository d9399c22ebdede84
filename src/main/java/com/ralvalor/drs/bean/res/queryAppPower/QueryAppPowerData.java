/*
 * Names one resource an application may access: the table name is in reqObjId and the table's
 * comment is in reqObjName. A reply holds one object per resource.
 */
package com.ralvalor.drs.bean.res.queryAppPower;

import com.ralvalor.drs.bean.res.ResDataBase;

/**
 * queryAppPower 响应中应用可访问的一个资源
 */
public class QueryAppPowerData extends ResDataBase {

	private static final long serialVersionUID = 1L;

	/**
	 * 资源ID（本地表名）
	 */
	private String reqObjId;

	/**
	 * 资源名称（本地表注释）
	 */
	private String reqObjName;

	public String getReqObjId() {
		return reqObjId;
	}

	public void setReqObjId(String reqObjId) {
		this.reqObjId = reqObjId;
	}

	public String getReqObjName() {
		return reqObjName;
	}

	public void setReqObjName(String reqObjName) {
		this.reqObjName = reqObjName;
	}

}
