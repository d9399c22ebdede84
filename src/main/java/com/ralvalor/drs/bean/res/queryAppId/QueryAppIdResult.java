/*
 * Result layer of an app-id response, holding a single QueryAppIdData under data, reached through
 * QueryAppIdResBean.getResult.
 */
package com.ralvalor.drs.bean.res.queryAppId;

import com.ralvalor.drs.bean.res.ResultBaseBean;

public class QueryAppIdResult extends ResultBaseBean{

	private static final long serialVersionUID = 1L;
	
	private QueryAppIdData data;

	public QueryAppIdData getData() {
		return data;
	}

	public void setData(QueryAppIdData data) {
		this.data = data;
	}

	
	
	
	
}
