/*
 * Request bean for the query call. It adds to ReqCommonBean's fields only a QueryParamBean under
 * params, read and written through plain accessors.
 */
package com.ralvalor.drs.bean.req.query;

import com.ralvalor.drs.bean.req.ReqCommonBean;

import java.io.Serializable;

public class QueryReqBean extends ReqCommonBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private QueryParamBean params;

	public QueryParamBean getParams() {
		return params;
	}

	public void setParams(QueryParamBean params) {
		this.params = params;
	}

	
	
	
}
