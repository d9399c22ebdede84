/*
 * Response bean for the app-power query. It keeps the ResErrBean fields it inherits, adds a
 * QueryAppPowerResult under result, and has a static getter for serialVersionUID.
 */
package com.ralvalor.drs.bean.res.queryAppPower;

import com.ralvalor.drs.bean.res.ResErrBean;

import java.io.Serializable;

public class QueryAppPowerResBean extends ResErrBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private QueryAppPowerResult result;

	public QueryAppPowerResult getResult() {
		return result;
	}

	public void setResult(QueryAppPowerResult result) {
		this.result = result;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	

}
