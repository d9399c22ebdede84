/*
 * Carries the application ID found for the package name sent in QueryAppIdDataBean; it is null
 * when unset.
 */
package com.ralvalor.drs.bean.res.queryAppId;

import com.ralvalor.drs.bean.res.ResDataBase;

/**
 * queryAppId 响应的 data 节点
 */
public class QueryAppIdData extends ResDataBase {

	private static final long serialVersionUID = 1L;

	/**
	 * 应用ID（appkey）
	 */
	private String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
