/*
 * Request bean for the operate call. It adds to ReqCommonBean's fields only an OperateParamBean
 * under params, plus a static getter that returns the serialVersionUID constant.
 */
package com.ralvalor.drs.bean.req.operate;

import com.ralvalor.drs.bean.req.ReqCommonBean;

import java.io.Serializable;

public class OperateReqBean extends ReqCommonBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private OperateParamBean params;

	public OperateParamBean getParams() {
		return params;
	}

	public void setParams(OperateParamBean params) {
		this.params = params;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	

	
}
