/*
 * Asks, within an existing session, which resources an application may access. appId takes the
 * same appkey form that QueryAppIdData.appId carries, and each resource in the reply is one
 * QueryAppPowerData.
 */
package com.ralvalor.drs.bean.req.queryAppPower;

import java.io.Serializable;

/**
 * queryAppPower（查询应用可访问的资源）请求的 data 节点
 */
public class QueryAppPowerDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 会话ID
	 */
	private String sessionId;

	/**
	 * 接口版本号
	 */
	private String version;

	/**
	 * 应用ID（appkey）
	 */
	private String appId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
