/*
 * Response bean for the query call. It keeps the ResErrBean fields it inherits and adds one
 * QueryResultBean under result, with plain accessors.
 */
package com.ralvalor.drs.bean.res.query;

import com.ralvalor.drs.bean.res.ResErrBean;

import java.io.Serializable;

public class QueryResBean extends ResErrBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private QueryResultBean result;

	public QueryResultBean getResult() {
		return result;
	}

	public void setResult(QueryResultBean result) {
		this.result = result;
	}
	
}
