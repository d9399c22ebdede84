/*
 * Extends IDUResult with the operate response bean and a list of data beans, and supplies a
 * factory for a ready-made failure result.
 */
package com.ralvalor.drs.bean.res.operate;

import com.ralvalor.drs.service.IDUResult;

import java.io.Serializable;
import java.util.List;

public class ExtIDUResult extends IDUResult implements Serializable{

	private static final long serialVersionUID = 1L;

	private OperateResBean operateResBean;
	
	private List<OperateResDataBean> data;   // 存除增删改之外的其他操作   

	public OperateResBean getOperateResBean() {
		return operateResBean;
	}

	public void setOperateResBean(OperateResBean operateResBean) {
		this.operateResBean = operateResBean;
	}
	
	public List<OperateResDataBean> getData() {
		return data;
	}

	public void setData(List<OperateResDataBean> data) {
		this.data = data;
	}

	/**
	 * 生成IDUResult操作失败对象
	 */
	public static ExtIDUResult createFailIDUResult(){
		ExtIDUResult extIDUResult = new ExtIDUResult();
		// State 1 is the failure marker; ExtQueryResult reads the same value to choose an error
		// code.
		extIDUResult.setState(1);
		extIDUResult.setErrMsg("失败");
		
		return extIDUResult;
	}
	
}
