/*
 * Serializable request parameter holder carrying one QueryAppPowerDataBean as its data field, read
 * and replaced through a plain getter and setter.
 */
package com.ralvalor.drs.bean.req.queryAppPower;

import java.io.Serializable;

/**
 * 查询归属应用的所有权限请求包
 */
public class QueryAppPowerParamBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private QueryAppPowerDataBean data;

	public QueryAppPowerDataBean getData() {
		return data;
	}

	public void setData(QueryAppPowerDataBean data) {
		this.data = data;
	}
	
}
