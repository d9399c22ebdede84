/*
 * Result layer of an operate response. Its data is a list of OperateResDataBean, and the accessors
 * store and return that list by reference.
 */
package com.ralvalor.drs.bean.res.operate;

import com.ralvalor.drs.bean.res.ResultBaseBean;

import java.util.List;

public class OperateResultBean extends ResultBaseBean{

	private static final long serialVersionUID = 1L;
	
	private List<OperateResDataBean> data;

	public List<OperateResDataBean> getData() {
		return data;
	}

	public void setData(List<OperateResDataBean> data) {
		this.data = data;
	}

	
	
	
	
}
