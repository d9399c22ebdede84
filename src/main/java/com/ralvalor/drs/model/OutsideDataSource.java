/*
 * Describes one external data source as a serializable bean: a database reached through url, user
 * and password, or an interface. Integer codes select the database kind, the source kind and the
 * interface format. ip, port and dbName sit beside url as unstored helpers, and the WebService
 * request/response settings travel in a separate config object. A new instance starts with its
 * connection status set to reachable and its other codes at 0.
 */
package com.ralvalor.drs.model;

import java.io.Serializable;

/**外部数据源（T_OUTSIDE_DATASOURCE）*/
public class OutsideDataSource implements Serializable {

	/**
	 * Fixed, so deserialization still works after the class is recompiled.
	 */
	private static final long serialVersionUID = -6047713926520485131L;

	private String id;//主键
	private String dsName;//数据源名称
	private String url;//数据库连接串或接口地址
	private String username;//数据库用户名（龙软数据源存请求方ID）
	private String password;//数据库密码
	/**
	 * 数据库类型：0=Oracle，1=SqlServer，2=MySql，3=直接使用url连接
	 */
	private int dbType;
	/**
	 * 数据源类型：0=数据库，1=接口
	 */
	private int dsType;
	/**
	 * 接口数据格式：0=数据库，1=JSON-RPC，2=WebService，3=WebService+JSON-RPC
	 */
	private int resType;
	private String jndi;//JNDI名称
	/**
	 * 是否本地数据源：1=是（使用本地配置库的连接），0=否
	 */
	private int isLocal;
	/**
	 * 数据源连接状态：1=可连接，0=不可连接（DsStatusThread定时检测）
	 */
	private int dsStatus = 1;
	private String drsAppId;//对端DRS分配的应用ID（规范接口）
	
	/**
	 * 以下三项不入库：由url解析得到（OutsideDsDaoImpl.extractDBParam），或由界面录入后拼成url。
	 */
	private String ip;
	/**
	 * Holds 0 until it is parsed or entered, because int fields default to 0.
	 */
	private int port;
	private String dbName;
	
	/**
	 * WebService数据源的请求/响应配置，单独存放（OutsideDataSourceConfig），不随本对象入库。
	 */
	private OutsideDataSourceConfig odsc;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDsName() {
		return dsName;
	}
	public void setDsName(String dsName) {
		this.dsName = dsName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getDbType() {
		return dbType;
	}
	public void setDbType(int dbType) {
		this.dbType = dbType;
	}
	public int getDsType() {
		return dsType;
	}
	public void setDsType(int dsType) {
		this.dsType = dsType;
	}
	public int getResType() {
		return resType;
	}
	public void setResType(int resType) {
		this.resType = resType;
	}
	public String getJndi() {
		return jndi;
	}
	public void setJndi(String jndi) {
		this.jndi = jndi;
	}
	/**
	 * Returns the raw code, which may be a value other than 0 or 1; isLocal() below reduces it to
	 * a boolean.
	 */
	public int getIsLocal() {
		return isLocal;
	}
	public void setIsLocal(int isLocal) {
		this.isLocal = isLocal;
	}
	/**
	 * isLocal为1时返回true
	 */
	public boolean isLocal() {
		// Only the exact value 1 counts as local; 0 and any other code read as false.
		return isLocal == 1;
	}
	public int getDsStatus() {
		return dsStatus;
	}
	/**
	 * The field starts at 1, so an object reads as reachable until this is called with 0.
	 */
	public void setDsStatus(int dsStatus) {
		this.dsStatus = dsStatus;
	}
	public String getDrsAppId() {
		return drsAppId;
	}
	public void setDrsAppId(String drsAppId) {
		this.drsAppId = drsAppId;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getDbName() {
		return dbName;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	/**
	 * Null until it is set, because the field has no initializer.
	 */
	public OutsideDataSourceConfig getOdsc() {
		return odsc;
	}
	public void setOdsc(OutsideDataSourceConfig odsc) {
		this.odsc = odsc;
	}
	
}
