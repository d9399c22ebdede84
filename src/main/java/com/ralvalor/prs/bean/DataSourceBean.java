package com.ralvalor.prs.bean;

/**
 * 
 * Description: 存取数据源信息的javabean
 */
public class DataSourceBean {

	/**
	 * 数据库连接地址
	 */
	private String dbUrl;
	/**
	 * 用户名
	 */
	private String dbUserName;
	/**
	 * 用户密码
	 */
	private String dbPassword;
	/**
	 * 数据库网络类型
	 */
	private Integer dbNetWork;
	/**
	 * 数据库类型
	 */
	private Integer dbType;
	/**
	 * 表所属用户
	 */
	private String outTableOwner;
	/**
	 * 表名
	 */
	private String outTableName;
	/**
	 * 数据库描述
	 */
	private String dbDesc;

	/**
	 * @return the dbUrl
	 */
	public String getDbUrl() {
		return dbUrl;
	}

	/**
	 * @param dbUrl
	 *            the dbUrl to set
	 */
	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}

	/**
	 * @return the dbUserName
	 */
	public String getDbUserName() {
		return dbUserName;
	}

	/**
	 * @param dbUserName
	 *            the dbUserName to set
	 */
	public void setDbUserName(String dbUserName) {
		this.dbUserName = dbUserName;
	}

	/**
	 * @return the dbPassword
	 */
	public String getDbPassword() {
		return dbPassword;
	}

	/**
	 * @param dbPassword
	 *            the dbPassword to set
	 */
	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	/**
	 * @return the dbNetWork
	 */
	public Integer getDbNetWork() {
		return dbNetWork;
	}

	/**
	 * @param dbNetWork
	 *            the dbNetWork to set
	 */
	public void setDbNetWork(Integer dbNetWork) {
		this.dbNetWork = dbNetWork;
	}

	/**
	 * @return the dbType
	 */
	public Integer getDbType() {
		return dbType;
	}

	/**
	 * @param dbType
	 *            the dbType to set
	 */
	public void setDbType(Integer dbType) {
		this.dbType = dbType;
	}

	/**
	 * @return the outTableOwner
	 */
	public String getOutTableOwner() {
		return outTableOwner;
	}

	/**
	 * @param outTableOwner
	 *            the outTableOwner to set
	 */
	public void setOutTableOwner(String outTableOwner) {
		this.outTableOwner = outTableOwner;
	}

	/**
	 * @return the outTableName
	 */
	public String getOutTableName() {
		return outTableName;
	}

	/**
	 * @param outTableName
	 *            the outTableName to set
	 */
	public void setOutTableName(String outTableName) {
		this.outTableName = outTableName;
	}

	/**
	 * @return the dbDesc
	 */
	public String getDbDesc() {
		return dbDesc;
	}

	/**
	 * @param dbDesc
	 *            the dbDesc to set
	 */
	public void setDbDesc(String dbDesc) {
		this.dbDesc = dbDesc;
	}
}
