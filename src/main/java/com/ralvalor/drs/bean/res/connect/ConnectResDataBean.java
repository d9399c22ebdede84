/*
 * Returns the session ID that the client then puts in the sessionId of its later query, operate,
 * queryAppId and queryAppPower requests. It also carries this DRS's appId, a timestamp and a
 * nonce.
 */
package com.ralvalor.drs.bean.res.connect;

import com.ralvalor.drs.bean.res.ResDataBase;

/**
 * connect（建立会话）响应的 data 节点
 */
public class ConnectResDataBean extends ResDataBase {

	private static final long serialVersionUID = 1L;

	/**
	 * 会话ID
	 */
	private String sessionId;

	/**
	 * 本DRS的应用标识
	 */
	private String appId;

	/**
	 * 响应生成时间（毫秒）
	 */
	private long timestamp;

	/**
	 * 随机串
	 */
	private String nonce;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * This timestamp is in milliseconds, while the request timestamp is a yyyyMMddHHmmssSSS
	 * number, so the two cannot be compared directly.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

}
