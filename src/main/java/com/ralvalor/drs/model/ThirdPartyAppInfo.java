/*
 * Holds the registration record of one third-party app, keyed by its app key: descriptive details,
 * integer status, type and location codes, an enable flag kept as a string, and timestamps for
 * creation and change. Setters store what they are given without validation, so any length or
 * format rule on the key or package name is left to callers.
 */
package com.ralvalor.drs.model;

import java.io.Serializable;
import java.util.Date;

/**第三方应用信息（T_THIRD_PARTY_APP），主键为appkey */
public class ThirdPartyAppInfo implements Serializable {

	/**
	 * Fixed, so deserialization still works after the class is recompiled.
	 */
	private static final long serialVersionUID = -1598208720467370632L;

	private String appkey;//应用标识（32位）
	private String appName;//应用名称
	private String companyName;//开发单位
	private String phoneNo;//联系电话
	private int status;//应用状态
	private int appType;//应用类型
	private int appLocation;//应用部署位置
	private String appDesc;//应用描述
	private String appPkg;//应用包名，唯一
	/**
	 * 是否启用："1"=启用，"0"=停用（停用的应用会话鉴权失败）
	 */
	private String ifEnable;
	private Date createTime;//创建时间
	private Date updateTime;//修改时间
	
	public String getAppkey() {
		return appkey;
	}
	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getAppType() {
		return appType;
	}
	public void setAppType(int appType) {
		this.appType = appType;
	}
	public int getAppLocation() {
		return appLocation;
	}
	public void setAppLocation(int appLocation) {
		this.appLocation = appLocation;
	}
	public String getAppDesc() {
		return appDesc;
	}
	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}
	public String getAppPkg() {
		return appPkg;
	}
	public void setAppPkg(String appPkg) {
		this.appPkg = appPkg;
	}
	public String getIfEnable() {
		// The flag is a String, so test it with "1".equals(...) rather than ==; a null flag
		// matches neither "1" nor "0".
		return ifEnable;
	}
	public void setIfEnable(String ifEnable) {
		this.ifEnable = ifEnable;
	}
	public Date getCreateTime() {
		// Returns the stored Date itself, so changes made through it alter this object.
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	/**
	 * Keeps the passed Date instance rather than a copy; the same holds for setCreateTime.
	 */
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	
}
