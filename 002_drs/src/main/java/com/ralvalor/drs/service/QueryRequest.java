/*
 * Holds the parameters of one query as a mutable bean: the target table and fields, a condition, a
 * data-source id, paging, the caller's user and unit info, and request metadata. Three getters
 * replace a value that HelpFunction.isEmpty reports as empty. Fields become "*", the condition
 * becomes "" and dsid becomes "*", so callers of those getters never receive an empty value.
 */
package com.ralvalor.drs.service;

import com.ralvalor.drs.util.HelpFunction;

/**
 * 查询请求
 */
public class QueryRequest {
	
	private String userId;
	
	private String localTable;
	private String localFields;
	
	private String condition;
	
	/**
	 * Starts as "*", and getDsid maps an empty value back to "*" as well, so clearing it through
	 * the setter gives the same result.
	 */
	private String dsid = "*";
	
	/**
	 * pageNumber starts at 0, and pageSize starts at 5. Both setters store any int unchanged,
	 * including zero or negative values.
	 */
	private int pageNumber;
	private int pageSize = 5;
	
	private UserUnitInfo uuInfo;
	
	private String resServiceCode;
	private String appKey;
	
	private String reqDigest = "";
    
    public String getReqDigest() {
        return reqDigest;
    }

    public void setReqDigest(String reqDigest) {
        this.reqDigest = reqDigest;
    }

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
		// The stored field keeps whatever was set. Only the returned value is replaced, so
		// setLocalFields("") followed by getLocalFields() yields "*".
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

	public String getResServiceCode() {
		return resServiceCode;
	}

	public void setResServiceCode(String resServiceCode) {
		this.resServiceCode = resServiceCode;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
