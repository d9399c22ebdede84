/*
 * Params layer of the app-power query, holding one QueryAppPowerDataBean under data.
 */
package com.ralvalor.drs.bean.req.queryAppPower;

public class QueryAppPowerParamBean{

	
	
	private QueryAppPowerDataBean data;

	public QueryAppPowerDataBean getData() {
		return data;
	}

	public void setData(QueryAppPowerDataBean data) {
		this.data = data;
	}

	

	
}
