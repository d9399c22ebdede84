/*
 * Carries the result of a session check as a serializable bean: the session id, a status code, the
 * matched third-party app and the deployment type.
 */
package com.ralvalor.drs.api.bean;

import com.ralvalor.drs.model.ThirdPartyAppInfo;

import java.io.Serializable;

/**
 * 会话校验结果
 */
public class SessionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 会话ID
	 */
	private String sessionId;

	/**
	 * 会话状态：1 需校验应用及权限，2 会话无效，3 无需校验
	 */
	private int sessionStatus;

	/**
	 * 会话对应的第三方应用，会话标识即应用标识
	 */
	private ThirdPartyAppInfo appInfo;

	/**
	 * DRS 部署类型：0 单一前置，1 单一后置，2 分布式
	 */
	private int agentType;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getSessionStatus() {
		return sessionStatus;
	}

	public void setSessionStatus(int sessionStatus) {
		this.sessionStatus = sessionStatus;
	}

	public ThirdPartyAppInfo getAppInfo() {
		return appInfo;
	}

	/**
	 * Serializing a SessionBean also serializes appInfo, so a non-null app object must itself be
	 * serializable.
	 */
	public void setAppInfo(ThirdPartyAppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public int getAgentType() {
		return agentType;
	}

	public void setAgentType(int agentType) {
		this.agentType = agentType;
	}

}
