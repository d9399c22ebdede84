/*
 * Response bean for the app-id query. It keeps the ResErrBean fields it inherits, adds a
 * QueryAppIdResult under result, and has a static getter for serialVersionUID.
 */
package com.ralvalor.drs.bean.res.queryAppId;

import com.ralvalor.drs.bean.res.ResErrBean;

import java.io.Serializable;

public class QueryAppIdResBean extends ResErrBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private QueryAppIdResult result;

	public QueryAppIdResult getResult() {
		return result;
	}

	public void setResult(QueryAppIdResult result) {
		this.result = result;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	

}
