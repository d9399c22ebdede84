/*
 * Serializable settings for calling an external web service. They hold the pattern used to build
 * requests and the root element, prefix and namespace expected in the XML response. Every getter
 * returns its field as stored, null included.
 */
package com.ralvalor.drs.model;

import java.io.Serializable;

public class OutsideDataSourceConfig implements Serializable{
	/**
	 * Changing this fixed value makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;		/**id */
	private String wsReqPattern;		/**ws请求拼接格式 */
	private String wsResRootEl;		/**响应xml根节点 */
	private String wsResRootPrex;		/**响应xml根节点前缀 */
	private String wsResRootNs;		/**响应xml根节点命名空间 */

	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWsReqPattern() {
		return wsReqPattern;
	}
	public void setWsReqPattern(String wsReqPattern) {
		this.wsReqPattern = wsReqPattern;
	}
	public String getWsResRootEl() {
		return wsResRootEl;
	}
	public void setWsResRootEl(String wsResRootEl) {
		this.wsResRootEl = wsResRootEl;
	}
	public String getWsResRootPrex() {
		return wsResRootPrex;
	}
	public void setWsResRootPrex(String wsResRootPrex) {
		this.wsResRootPrex = wsResRootPrex;
	}
	public String getWsResRootNs() {
		return wsResRootNs;
	}
	public void setWsResRootNs(String wsResRootNs) {
		this.wsResRootNs = wsResRootNs;
	}
	
	

	

}
