/*
 * Request bean for the app-id query. It carries a QueryAppIdParamBean under params plus a
 * checkSession flag, alongside the fields inherited from ReqCommonBean.
 */
package com.ralvalor.drs.bean.req.queryAppId;

import com.ralvalor.drs.bean.req.ReqCommonBean;

import java.io.Serializable;

public class QueryAppIdReqBean extends ReqCommonBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private QueryAppIdParamBean params;
	
	/**
	 * Starts as true, so a request stays flagged unless setCheckSession(false) is called.
	 */
	private boolean checkSession = true;

	public QueryAppIdParamBean getParams() {
		return params;
	}
	  
	public void setParams(QueryAppIdParamBean params) {
		this.params = params;
	}

	public boolean isCheckSession() {
		return checkSession;
	}

	public void setCheckSession(boolean checkSession) {
		this.checkSession = checkSession;
	}

	
	
	
}
