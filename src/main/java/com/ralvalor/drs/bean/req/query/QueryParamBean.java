/*
 * Params layer of a query request, holding the QueryReqDataBean that a QueryReqBean carries under
 * params.
 */
package com.ralvalor.drs.bean.req.query;

import com.ralvalor.drs.bean.req.ParamBaseBean;

public class QueryParamBean extends ParamBaseBean{

	private static final long serialVersionUID = 1L;


	
	private QueryReqDataBean data;

	public QueryReqDataBean getData() {
		return data;
	}

	public void setData(QueryReqDataBean data) {
		this.data = data;
	}

	

	
}
