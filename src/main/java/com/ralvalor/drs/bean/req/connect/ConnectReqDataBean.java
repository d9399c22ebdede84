/*
 * Carries the fields a client sends to open a session: its appId, a nonce, a timestamp and the
 * interface version.
 */
package com.ralvalor.drs.bean.req.connect;

import java.io.Serializable;

/**
 * connect（建立会话）请求的 data 节点
 */
public class ConnectReqDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 应用标识
	 */
	private String appId;

	/**
	 * 随机串
	 */
	private String nonce;

	/**
	 * 时间戳，格式为 yyyyMMddHHmmssSSS 的数字；0 表示未提供
	 */
	private long timestamp;

	/**
	 * 接口版本号，如 20180523
	 */
	private String version;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	/**
	 * A primitive long cannot be null, so a missing timestamp reads as 0, the not-provided value.
	 * A 17-digit yyyyMMddHHmmssSSS number fits well inside the long range.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
