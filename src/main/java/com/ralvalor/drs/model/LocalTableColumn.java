/*
 * Holds one column description of a local table as a serializable bean. Identity rests only on the
 * table name plus the English field name. Two instances that differ only in Chinese name, type or
 * note compare equal and hash alike, so sets and map keys hold one entry per pair.
 */
package com.ralvalor.drs.model;

import java.io.Serializable;

/**本地资源表字段（T_SYSDATA_STRUCT_COLUMN），主键为表名+字段英文名 */
public class LocalTableColumn implements Serializable {

	/**
	 * Fixed, so deserialization still works after the class is recompiled.
	 */
	private static final long serialVersionUID = 2716520896571163329L;

	private String tableName;//本地表名（C_BM）
	private String fieldEnName;//字段英文名（C_ZD）
	private String fieldCnName;//字段中文名（C_ZDM）
	private String fieldType;//字段类型（C_LX）
	private String note;//备注（C_BZ）
	
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getFieldEnName() {
		return fieldEnName;
	}
	public void setFieldEnName(String fieldEnName) {
		this.fieldEnName = fieldEnName;
	}
	public String getFieldCnName() {
		return fieldCnName;
	}
	public void setFieldCnName(String fieldCnName) {
		this.fieldCnName = fieldCnName;
	}
	public String getFieldType() {
		return fieldType;
	}
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * 复合主键（表名、字段英文名）要求按这两个值判等。
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LocalTableColumn)) {
			return false;
		}
		LocalTableColumn other = (LocalTableColumn) obj;
		// Null-aware: two null table names match, but a null and a non-null one never do, and the
		// field name is checked the same way.
		return (tableName == null ? other.tableName == null : tableName.equals(other.tableName))
				&& (fieldEnName == null ? other.fieldEnName == null : fieldEnName.equals(other.fieldEnName));
	}
	
	@Override
	public int hashCode() {
		// Mirrors equals, with a null counting as 0; for example, both fields null gives 31*0+0 =
		// 0.
		int h = tableName == null ? 0 : tableName.hashCode();
		return 31 * h + (fieldEnName == null ? 0 : fieldEnName.hashCode());
	}
	
}
