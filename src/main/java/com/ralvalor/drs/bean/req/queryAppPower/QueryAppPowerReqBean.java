/*
 * Request bean for the app-power query. It carries a QueryAppPowerParamBean under params and a
 * checkSession flag, and adds a static getter that returns the serialVersionUID constant.
 */
package com.ralvalor.drs.bean.req.queryAppPower;

import com.ralvalor.drs.bean.req.ReqCommonBean;

import java.io.Serializable;

public class QueryAppPowerReqBean extends ReqCommonBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private QueryAppPowerParamBean params;
	
	/**
	 * Starts as true, so every new instance carries the flag set until setCheckSession(false) is
	 * called.
	 */
	private boolean checkSession = true;

	public QueryAppPowerParamBean getParams() {
		return params;
	}
  
	public void setParams(QueryAppPowerParamBean params) {
		this.params = params;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public boolean isCheckSession() {
		return checkSession;
	}

	public void setCheckSession(boolean checkSession) {
		this.checkSession = checkSession;
	}

	

	
}
