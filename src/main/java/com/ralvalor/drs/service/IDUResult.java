/*
 * Serializable outcome of an insert/update/delete. OldWSrpc.operation turns state 1 into -1 and
 * any other state into 0, followed by the message.
 */
package com.ralvalor.drs.service;

import java.io.Serializable;

/**
 * 增删改（IDU）的执行结果。state：0 成功，1 失败；errMsg：结果描述或错误信息。
 */
public class IDUResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private int state;
	private String errMsg;

	public IDUResult() {
	}

	public IDUResult(int state, String errMsg) {
		this.state = state;
		this.errMsg = errMsg;
	}

	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
