/*
 * Carries one operate request: the session and version, the acting user, a transaction flag and
 * the list of operations. Each operation is a ReqOperationBean with its own type, target table and
 * records.
 */
package com.ralvalor.drs.bean.req.operate;

import com.ralvalor.drs.bean.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * operate（增删改）请求的 data 节点
 */
public class OperateReqDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 接口版本号
	 */
	private String version;

	/**
	 * 会话ID
	 */
	private String sessionId;

	/**
	 * 是否开启事务：1 开启，0 不开启
	 */
	private int transaction;

	/**
	 * 用户信息
	 */
	private UserInfo userInfo;

	/**
	 * 操作列表
	 */
	private List<ReqOperationBean> operations;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * A primitive int defaults to 0, the no-transaction value, when the request leaves the flag
	 * out.
	 */
	public int getTransaction() {
		return transaction;
	}

	public void setTransaction(int transaction) {
		this.transaction = transaction;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * May be null or empty when the request lists no operations. The getter returns the stored
	 * list itself, not a copy.
	 */
	public List<ReqOperationBean> getOperations() {
		return operations;
	}

	public void setOperations(List<ReqOperationBean> operations) {
		this.operations = operations;
	}

}
