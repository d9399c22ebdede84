/*
 * Groups what one outgoing HTTP call needs: the target address, plus a JSON body or form fields.
 * Nothing here checks that only one of the two is set.
 */
package com.ralvalor.drs.bean;

import java.util.Map;

/**
 * 通过http调用外部系统的参数：url，以及 JSON 请求体 paramValue 或表单参数 map
 */
public class ParamBean {

	/**
	 * 外部系统地址
	 */
	private String url;

	/**
	 * JSON 请求体
	 */
	private String paramValue;

	/**
	 * 表单参数
	 */
	private Map<String, String> map;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public Map<String, String> getMap() {
		return map;
	}

	/**
	 * Stores the caller's map reference as given, so later changes to that map show through.
	 */
	public void setMap(Map<String, String> map) {
		this.map = map;
	}

}
