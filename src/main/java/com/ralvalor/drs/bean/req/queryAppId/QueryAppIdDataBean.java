/*
 * Asks, within an existing session, for the application ID that belongs to a package name. Every
 * field is a nullable String, and nothing is checked here. The answer comes back in
 * QueryAppIdData.appId.
 */
package com.ralvalor.drs.bean.req.queryAppId;

import java.io.Serializable;

/**
 * queryAppId（按应用包名查询应用ID）请求的 data 节点
 */
public class QueryAppIdDataBean implements Serializable {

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
	 * 应用包名
	 */
	private String appPkg;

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

	public String getAppPkg() {
		return appPkg;
	}

	public void setAppPkg(String appPkg) {
		this.appPkg = appPkg;
	}

}
