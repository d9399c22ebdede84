/*
 * Holds one column's metadata as read by DBUtil.getTableOrViewStructure, which copies the
 * getColumns fields into the setters. Length and precision both receive the same COLUMN_SIZE
 * value, so which one applies depends on typeName.
 */
package com.ralvalor.basecode.db;

/**
 * 表或视图的一列,由 {@link DBUtil#getTableOrViewStructure} 从 DatabaseMetaData.getColumns 填入
 */
public class Column {

	/** 列名(COLUMN_NAME) */
	private String name;

	/** 列注释(REMARKS),没有时为 null */
	private String desc;

	/** 数据库类型名(TYPE_NAME),如 VARCHAR2、NUMBER、DATE */
	private String typeName;

	/** 字符类型的长度(COLUMN_SIZE) */
	private int length;

	/** 数值类型的精度(COLUMN_SIZE;Oracle 未指定精度的 NUMBER 为 0) */
	private int precision;

	/** 数值类型的小数位数(DECIMAL_DIGITS) */
	private int scale;

	/** 默认值(COLUMN_DEF),没有时为 null */
	private String defValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getPrecision() {
		return precision;
	}

	/**
	 * This receives the same COLUMN_SIZE as setLength. A SQL NULL size arrives as 0 through
	 * ResultSet.getInt.
	 */
	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}
}
