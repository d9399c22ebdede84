/*
 * Result layer of an app-power response. Its data is a list of QueryAppPowerData, and the
 * accessors store and return that list by reference.
 */
package com.ralvalor.drs.bean.res.queryAppPower;

import com.ralvalor.drs.bean.res.ResultBaseBean;

import java.util.List;

public class QueryAppPowerResult extends ResultBaseBean{

	private static final long serialVersionUID = 1L;
	
	private List<QueryAppPowerData> data;

	public List<QueryAppPowerData> getData() {
		return data;
	}

	public void setData(List<QueryAppPowerData> data) {
		this.data = data;
	}

	
	
	
	
}
