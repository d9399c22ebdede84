/*
 * Response bean for the connect call. It keeps the ResErrBean fields it inherits and adds the
 * call's ConnectResultBean under result.
 */
package com.ralvalor.drs.bean.res.connect;

import com.ralvalor.drs.bean.res.ResErrBean;

import java.io.Serializable;

public class ConnectResBean extends ResErrBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private ConnectResultBean result;

	public ConnectResultBean getResult() {
		return result;
	}

	public void setResult(ConnectResultBean result) {
		this.result = result;
	}

	

}
