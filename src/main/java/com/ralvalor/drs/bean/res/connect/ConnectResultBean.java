/*
 * Result layer of a connect response, holding one ConnectResDataBean under data; it is reached
 * through ConnectResBean.getResult.
 */
package com.ralvalor.drs.bean.res.connect;

import com.ralvalor.drs.bean.res.ResultBaseBean;

public class ConnectResultBean extends ResultBaseBean{

	private static final long serialVersionUID = 1L;
	
	private ConnectResDataBean data;

	public ConnectResDataBean getData() {
		return data;
	}

	public void setData(ConnectResDataBean data) {
		this.data = data;
	}

	
}
