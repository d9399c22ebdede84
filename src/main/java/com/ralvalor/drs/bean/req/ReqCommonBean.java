/*
 * Plain fields with getters and setters. The id set here is the value a reply carries back in
 * ResErrBean.id, which lets a response be paired with its request.
 */
package com.ralvalor.drs.bean.req;

import java.io.Serializable;

/**
 * JSON-RPC 2.0 请求包的公共部分：id、method、jsonrpc。
 * 各方法的请求包（ConnectReqBean、QueryReqBean、OperateReqBean、QueryAppIdReqBean、QueryAppPowerReqBean）
 * 继承本类并各自加上 params。
 */
public class ReqCommonBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 请求标识，响应中原样带回
	 */
	private String id;

	/**
	 * 请求的方法：connect、query、operate、queryAppId、queryAppPower
	 */
	private String method;

	/**
	 * 协议版本，固定为 "2.0"
	 */
	private String jsonrpc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * No default is set, so jsonrpc stays null until assigned, even though the protocol fixes it
	 * at "2.0".
	 */
	public String getJsonrpc() {
		return jsonrpc;
	}

	public void setJsonrpc(String jsonrpc) {
		this.jsonrpc = jsonrpc;
	}

}
