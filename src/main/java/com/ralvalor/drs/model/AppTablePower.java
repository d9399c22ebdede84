/*
 * Plain bean for one row of the app-to-table grant table: one app key paired with one local table
 * name, plus a row id, so an app granted several tables has one row per table.
 */
package com.ralvalor.drs.model;

import java.io.Serializable;

/**应用可访问的本地表（T_APP_TABLE_POWER）*/
public class AppTablePower implements Serializable {

	private static final long serialVersionUID = 4433870981532301516L;

	private String id;//主键
	private String localTableName;//本地表名
	private String appKey;//应用标识
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLocalTableName() {
		return localTableName;
	}
	public void setLocalTableName(String localTableName) {
		this.localTableName = localTableName;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
}
