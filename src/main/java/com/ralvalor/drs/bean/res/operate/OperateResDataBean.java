/*
 * Reports the outcome of one operation from an operate request, matched to it by operationId. It
 * carries a status code, a message and the number of affected rows.
 */
package com.ralvalor.drs.bean.res.operate;

import com.ralvalor.drs.bean.res.ResDataBase;

/**
 * operate 响应中一个操作的结果
 */
public class OperateResDataBean extends ResDataBase {

	private static final long serialVersionUID = 1L;

	/**
	 * 操作ID，与请求中的 operationId 对应
	 */
	private String operationId;

	/**
	 * 操作结果码："1" 成功，"2" 失败
	 */
	private String operationCode;

	/**
	 * 操作结果描述
	 */
	private String operationMsg;

	/**
	 * 影响的记录数
	 */
	private Integer operationNum;

	public String getOperationId() {
		return operationId;
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	/**
	 * The code is a String, "1" or "2", unlike the int code in ResultBaseBean. Compare it with
	 * equals, not ==.
	 */
	public String getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(String operationCode) {
		this.operationCode = operationCode;
	}

	public String getOperationMsg() {
		return operationMsg;
	}

	public void setOperationMsg(String operationMsg) {
		this.operationMsg = operationMsg;
	}

	/**
	 * A boxed Integer, so it may be null, and unboxing that null throws NullPointerException.
	 */
	public Integer getOperationNum() {
		return operationNum;
	}

	public void setOperationNum(Integer operationNum) {
		this.operationNum = operationNum;
	}

}
