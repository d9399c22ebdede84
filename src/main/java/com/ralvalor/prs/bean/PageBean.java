package com.ralvalor.prs.bean;

/**
 * 
 * Description: PRS接口的统一返回对象
 * <p>
 * Reply of every /prs/* call: {"state": "1" success | "0" failure, "data": result or error text}.
 * Spring binds callback from the request parameter of the same name; when it is set, MvcUtil
 * wraps the JSON as callback(...) for JSONP. The peer DRS reads the reply back into this class
 * (OppositeBusiness).
 */
public class PageBean {

	/**
	 * "1" success, "0" failure
	 */
	private String state;

	/**
	 * String (table name, "SUCCESS" or error message) or TableBean
	 */
	private Object data;

	/**
	 * JSONP callback function name
	 */
	private String callback;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}
}
