/*
 * Plain serializable holder of a state code, an error message and a ResultData payload, with no
 * logic of its own; it is filled and read elsewhere.
 */
package com.ralvalor.drs.service;

import java.io.Serializable;

/**
 * JSON 查询接口（queryByJson.do）的返回结果。state：0 成功，1 失败；data：查询到的数据。
 */
public class NewQueryResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private int state;
	private String errMsg;
	private ResultData data;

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
	public ResultData getData() {
		return data;
	}
	public void setData(ResultData data) {
		this.data = data;
	}
}
