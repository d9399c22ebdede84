/*
 * Params layer of an operate request, holding the OperateReqDataBean that an OperateReqBean
 * carries under params.
 */
package com.ralvalor.drs.bean.req.operate;

import com.ralvalor.drs.bean.req.ParamBaseBean;

public class OperateParamBean extends ParamBaseBean{

	private static final long serialVersionUID = 1L;
	
	private OperateReqDataBean data;

	public OperateReqDataBean getData() {
		return data;
	}

	public void setData(OperateReqDataBean data) {
		this.data = data;
	}

	

	
}
