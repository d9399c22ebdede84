/*
 * Maps one column of a local table to one column of an external data object, keyed by a numeric
 * id. The two Chinese display-name fields are transient, so they are left out of Java
 * serialization and are not restored when an instance is read back.
 */
package com.ralvalor.drs.model;

import java.io.Serializable;

/**本地表与外部表字段映射 */
public class FieldMapping implements Serializable {

	private static final long serialVersionUID = 7912431609410424553L;
	
	
	private long id;//主键 
	private String localTableName;//本地表名
	private String outObjectId;//外部数据对象表主键
	private String localField;//本地表字段
	private String outField;//外部表字段
	/**
	 * Because this field and the next are transient, their values are lost on a serialize round
	 * trip and have to be set again through their setters.
	 */
	transient String localFieldCnName;
	transient String outFieldCnName;
	
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	

	public String getLocalTableName() {
		return localTableName;
	}
	public void setLocalTableName(String localTableName) {
		this.localTableName = localTableName;
	}
	public String getOutObjectId() {
		return outObjectId;
	}
	public void setOutObjectId(String outObjectId) {
		this.outObjectId = outObjectId;
	}
	public String getLocalField() {
		return localField;
	}
	public void setLocalField(String localField) {
		this.localField = localField;
	}
	public String getOutField() {
		return outField;
	}
	public void setOutField(String outField) {
		this.outField = outField;
	}
	public String getLocalFieldCnName() {
		return localFieldCnName;
	}
	public void setLocalFieldCnName(String localFieldCnName) {
		this.localFieldCnName = localFieldCnName;
	}
	public String getOutFieldCnName() {
		return outFieldCnName;
	}
	public void setOutFieldCnName(String outFieldCnName) {
		this.outFieldCnName = outFieldCnName;
	}
		
}
