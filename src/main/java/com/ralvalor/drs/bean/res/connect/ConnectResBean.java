/*
 * Builds the connect response. The request id is copied over, and the result code, message,
 * session id and nonce come from a string map. The app id comes from system info and the timestamp
 * from the clock.
 */
package com.ralvalor.drs.bean.res.connect;

import com.ralvalor.drs.bean.req.connect.ConnectReqBean;
import com.ralvalor.drs.bean.res.ResErrBean;
import com.ralvalor.drs.util.SysInfoUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * SessionId响应包
 */
public class ConnectResBean extends ResErrBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private ConnectResultBean result; // 结果集

	public ConnectResultBean getResult() {
		return result;
	}

	public void setResult(ConnectResultBean result) {
		this.result = result;
	}

	/**
	 * 将请求包中的参数赋值给response中的字段
	 */
	public static ConnectResBean buildBean(ConnectReqBean connectReqBean, Map<String,String> dataBeanMap){
		
		ConnectResBean connectResBean = new ConnectResBean();
		
		connectResBean.setId(connectReqBean.getId());  // 设id
		ConnectResultBean connectResultBean = new ConnectResultBean();
		// The map must hold a numeric "code"; a missing or non-numeric value throws
		// NumberFormatException before any result is attached.
		connectResultBean.setCode(Integer.parseInt(dataBeanMap.get("code")));
		connectResultBean.setMsg(dataBeanMap.get("msg"));
		
		ConnectResDataBean connectResDataBean = new ConnectResDataBean();
		connectResDataBean.setSessionId(dataBeanMap.get("sessionId"));
		connectResDataBean.setAppId(SysInfoUtil.getSysInfo().getDrsAppId());
		// Milliseconds at build time, not a value taken from the request.
		connectResDataBean.setTimestamp(System.currentTimeMillis());
		connectResDataBean.setNonce(dataBeanMap.get("nonce"));
		
		connectResultBean.setData(connectResDataBean);
		
		connectResultBean.setSign("");
		
		connectResBean.setResult(connectResultBean);  // 封装response
		
		return connectResBean;
	}
}
