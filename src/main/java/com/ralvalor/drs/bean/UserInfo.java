/*
 * Describes the user a request is made for, as the userInfo node of query and operate request
 * data. The class is Serializable, and its serialVersionUID of 1 must stay unchanged for earlier
 * serialized instances to keep deserializing.
 */
package com.ralvalor.drs.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 请求中的用户信息（userInfo 节点）
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 用户姓名
	 */
	private String userName;

	/**
	 * 用户所属单位代码
	 */
	private String userDeptNo;

	/**
	 * 身份证号
	 */
	private String sfzh;

	/**
	 * 终端/证书序列号
	 */
	private String sn;

	/**
	 * 扩展属性
	 */
	private Map<String, Object> extAttr;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserDeptNo() {
		return userDeptNo;
	}

	public void setUserDeptNo(String userDeptNo) {
		this.userDeptNo = userDeptNo;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public Map<String, Object> getExtAttr() {
		return extAttr;
	}

	/**
	 * Takes extra attributes under string keys. The values are plain Objects, so readers must
	 * check their type and cast them.
	 */
	public void setExtAttr(Map<String, Object> extAttr) {
		this.extAttr = extAttr;
	}

}
