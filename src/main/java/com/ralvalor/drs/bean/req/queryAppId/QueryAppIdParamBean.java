/*
 * Serializable request parameter holder that wraps a single QueryAppIdDataBean payload, read and
 * replaced through its data getter and setter.
 */
package com.ralvalor.drs.bean.req.queryAppId;

import java.io.Serializable;

public class QueryAppIdParamBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private QueryAppIdDataBean data;

	public QueryAppIdDataBean getData() {
		return data;
	}

	public void setData(QueryAppIdDataBean data) {
		this.data = data;
	}
	
}
