/*
 * Serializable parameters for a paged query against a local table, with user, app key and unit
 * info attached. When HelpFunction.isEmpty holds for fields, condition or dsid, their getters
 * return "*", "" and "*" instead of the stored value.
 */
package com.ralvalor.drs.service;

import com.ralvalor.basecode.util.HelpFunction;

import java.io.Serializable;

public class QueryRequest implements Serializable {
	private String userId;
	private String localTable;
	private String localFields;
	private String condition;
	private String dsid = "*";
	private int pageNumber;
	/**
	 * Five rows per page unless set; pageNumber starts at 0.
	 */
	private int pageSize = 5;
	private String appKey;
	private UserUnitInfo uuInfo;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getLocalTable() {
		return localTable;
	}
	public void setLocalTable(String localTable) {
		this.localTable = localTable;
	}
	public String getLocalFields() {
		return HelpFunction.isEmpty(localFields) ? "*" : localFields;
	}
	public void setLocalFields(String localFields) {
		this.localFields = localFields;
	}
	public String getCondition() {
		return HelpFunction.isEmpty(condition) ? "" : condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getDsid() {
		return HelpFunction.isEmpty(dsid) ? "*" : dsid;
	}
	public void setDsid(String dsid) {
		// A list such as "a,b" splits into 2 parts and is stored as "*"; a single id or an empty
		// value is kept as given.
		if(!HelpFunction.isEmpty(dsid) && dsid.split(",").length > 1) 
			this.dsid = "*";
		else
			this.dsid = dsid;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public UserUnitInfo getUuInfo() {
		return uuInfo;
	}
	public void setUuInfo(UserUnitInfo uuInfo) {
		this.uuInfo = uuInfo;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
