/*
 * Request bean for the connect call, nesting a ConnectParamBean under params and a data bean under
 * that; bulid builds and links all three layers in one call.
 */
package com.ralvalor.drs.bean.req.connect;

import com.ralvalor.drs.bean.req.ReqCommonBean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ConnectReqBean extends ReqCommonBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private ConnectParamBean params;
	
	public ConnectParamBean getParams() {
		return params;
	}

	public void setParams(ConnectParamBean params) {
		this.params = params;
	}
	
	/**
	 * Each call draws a new nonce and a new timestamp, so two requests built with the same id and
	 * app id still differ.
	 */
	public static ConnectReqBean bulid(String id,String appId){
		ConnectReqBean reqBean = new ConnectReqBean();
		ConnectParamBean paramBean = new ConnectParamBean();
		ConnectReqDataBean data = new ConnectReqDataBean();
		reqBean.setId(id);
		reqBean.setMethod("connect");
		reqBean.setJsonrpc("2.0");
		data.setAppId(appId);
		// A UUID string has 36 characters, so removing its four hyphens leaves 32 hex characters.
		data.setNonce(UUID.randomUUID().toString().replaceAll("-", ""));
		// This pattern gives 17 digits, and a long holds 19, so parseLong below does not overflow.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String time = "";
		time=dateFormat.format(new Date());
		data.setTimestamp(Long.parseLong(time));
		data.setVersion("20180523");
		paramBean.setData(data);
		paramBean.setSign("");
		reqBean.setParams(paramBean);
		return reqBean;
	}
	
	
}
