/*
 * Params layer of a connect request, holding the ConnectReqDataBean that ConnectReqBean.bulid
 * fills; the sign that bulid sets comes from ParamBaseBean.
 */
package com.ralvalor.drs.bean.req.connect;

import com.ralvalor.drs.bean.req.ParamBaseBean;

public class ConnectParamBean extends ParamBaseBean{

	private static final long serialVersionUID = 1L;

	private ConnectReqDataBean data;
	

	public ConnectReqDataBean getData() {
		return data;
	}

	public void setData(ConnectReqDataBean data) {
		this.data = data;
	}

	
	
}
