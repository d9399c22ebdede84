/*
 * Holds the pool settings of one external data source, keyed by its id; the field initializers are
 * the values a new instance starts with.
 */
package com.ralvalor.drs.model;

import java.io.Serializable;

/**外部数据库连接池参数（T_DBPOOL_PARAM），主键为数据源ID */
public class DBConnectPoolParam implements Serializable {

	private static final long serialVersionUID = 5093182217437436548L;

	/**
	 * 以下默认值与表字段的默认值一致：新建数据源时只写入C_DSID，
	 * 库中没有该数据源的参数时DBConnectPool也用这些默认值建池。
	 */
	private String dsid;//数据源ID
	/**
	 * Defaults: 30000 ms (30 s) wait for a connection, up to 10 active connections, at least 2
	 * idle.
	 */
	private long maxWait = 30000;//获取连接的最长等待时间（毫秒）
	private int maxActiveSize = 10;//最大活动连接数
	private int minIdleSize = 2;//最小空闲连接数
	
	public String getDsid() {
		return dsid;
	}
	public void setDsid(String dsid) {
		this.dsid = dsid;
	}
	public long getMaxWait() {
		return maxWait;
	}
	public void setMaxWait(long maxWait) {
		this.maxWait = maxWait;
	}
	public int getMaxActiveSize() {
		return maxActiveSize;
	}
	public void setMaxActiveSize(int maxActiveSize) {
		this.maxActiveSize = maxActiveSize;
	}
	public int getMinIdleSize() {
		return minIdleSize;
	}
	public void setMinIdleSize(int minIdleSize) {
		this.minIdleSize = minIdleSize;
	}
	
}
