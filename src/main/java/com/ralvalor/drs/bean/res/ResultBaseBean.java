package com.ralvalor.drs.bean.res;

import java.io.Serializable;

/**
 * JSON-RPC 响应包 result 节点的公共部分：code、msg、sign。
 * code：1 成功，2 失败，3 会话无效（version 大于 20180523 时使用）。
 * 各方法的结果类（ConnectResultBean、QueryResultBean、OperateResultBean、QueryAppIdResult、QueryAppPowerResult）
 * 继承本类并各自加上 data。
 */
public class ResultBaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 失败码
	 */
	private static final int FAIL_CODE = 2;

	/**
	 * 结果码
	 */
	private int code;

	/**
	 * 结果描述
	 */
	private String msg;

	/**
	 * 签名
	 */
	private String sign;

	/**
	 * 生成失败结果：code 为 2，msg 为给定的错误描述，sign 为空串
	 *
	 * @param msg 错误描述
	 * @return 失败结果
	 */
	public static ResultBaseBean failResultBaseBean(String msg) {
		ResultBaseBean resultBaseBean = new ResultBaseBean();
		resultBaseBean.setCode(FAIL_CODE);
		resultBaseBean.setMsg(msg);
		resultBaseBean.setSign("");
		return resultBaseBean;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
