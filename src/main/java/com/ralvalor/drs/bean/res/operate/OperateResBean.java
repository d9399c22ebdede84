/*
 * Response bean for the operate call. It keeps the ResErrBean fields it inherits, adds an
 * OperateResultBean under result, and has a static getter for the serialVersionUID constant.
 */
package com.ralvalor.drs.bean.res.operate;

import com.ralvalor.drs.bean.res.ResErrBean;

import java.io.Serializable;

public class OperateResBean extends ResErrBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private OperateResultBean result;

	public OperateResultBean getResult() {
		return result;
	}

	public void setResult(OperateResultBean result) {
		this.result = result;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	

	
}
