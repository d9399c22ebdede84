package com.ralvalor.drs.bean.req;

import java.io.Serializable;

/**
 * 请求包 params 节点的公共部分：签名 sign。
 * ConnectParamBean、QueryParamBean、OperateParamBean 继承本类并各自加上 data。
 */
public class ParamBaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 请求签名
	 */
	private String sign;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
