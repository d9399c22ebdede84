/*
 * Params layer of the app-id query, holding one QueryAppIdDataBean under data.
 */
package com.ralvalor.drs.bean.req.queryAppId;

public class QueryAppIdParamBean{

	
	
	private QueryAppIdDataBean data;

	public QueryAppIdDataBean getData() {
		return data;
	}

	public void setData(QueryAppIdDataBean data) {
		this.data = data;
	}

	

	
}
