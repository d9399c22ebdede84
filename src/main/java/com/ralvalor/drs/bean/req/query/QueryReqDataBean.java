/*
 * Describes one query on a local table. It gives the session and user the query runs under, the
 * table (dataObjId), an optional source, the condition, the returned fields, the ordering and
 * optional paging. The reply to it is a QueryResultBean.
 */
package com.ralvalor.drs.bean.req.query;

import com.ralvalor.drs.bean.PageBean;
import com.ralvalor.drs.bean.UserInfo;

import java.io.Serializable;

/**
 * query（查询）请求的 data 节点
 */
public class QueryReqDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 接口版本号
	 */
	private String version;

	/**
	 * 会话ID
	 */
	private String sessionId;

	/**
	 * 用户信息
	 */
	private UserInfo userInfo;

	/**
	 * 数据来源，可选
	 */
	private SourceBean source;

	/**
	 * 资源ID（本地表名）
	 */
	private String dataObjId;

	/**
	 * 查询条件
	 */
	private String condition;

	/**
	 * 返回字段，逗号分隔
	 */
	private String fields;

	/**
	 * 排序
	 */
	private String orderBy;

	/**
	 * 分页，可选；pageNo 与 pageSize 须同时给出
	 */
	private PageBean page;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * May be null because the source is optional.
	 */
	public SourceBean getSource() {
		return source;
	}

	public void setSource(SourceBean source) {
		this.source = source;
	}

	public String getDataObjId() {
		return dataObjId;
	}

	public void setDataObjId(String dataObjId) {
		this.dataObjId = dataObjId;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * A single comma-separated string; for example "name,age" names two columns. Nothing here
	 * splits it.
	 */
	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * May be null for an unpaged query. Even when it is present, pageNo and pageSize are boxed and
	 * either can still be null, so both need checking before use.
	 */
	public PageBean getPage() {
		return page;
	}

	public void setPage(PageBean page) {
		this.page = page;
	}

}
