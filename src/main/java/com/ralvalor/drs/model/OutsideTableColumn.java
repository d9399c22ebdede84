/*
 * Describes one column of an external data object. It holds the English and Chinese names and the
 * type, code-conversion and format settings, a constant and a default value, the required and cut
 * settings, and the select and where conditions. The getters for fromObjectId, condition,
 * columnValue, defaultValue and format return "" whenever HelpFunction.isEmpty reports the field
 * empty, so callers can use them without null checks. The remaining getters return their fields as
 * stored.
 */
package com.ralvalor.drs.model;

import com.ralvalor.basecode.util.HelpFunction;

import java.io.Serializable;

/**外部数据对象表字段配置表 */
public class OutsideTableColumn implements Serializable{
	

	private static final long serialVersionUID = 3952530215347025877L;

	/**
	 * 主键
	 */
	private long id;
	/**
	 * 外部数据对象表ID
	 */
	private String outDataObjectId;
	/**
	 * 外部表字段英文名
	 */
	private String fieldEnName;
	/**
	 * 外部表字段中文名
	 */
	private String fieldCnName;
	/**
	 * 外部表字段类型
	 */
	private String fieldType;
	/**
	 * 字段转换类型
	 */
	private int codeConvertType = 0;
	/**
	 * 来源ID
	 */
	private String fromObjectId;
	/**
	 * select,where组装条件
	 */
	private String condition;
	/**
	 * 常量值
	 */
	private String columnValue;
	/**
	 * 翻译字段是否启用拼接模式:0=否，1=是
	 */
	private String getCodeByChar = "0";
	/**
	 * 默认值
	 */
	private String defaultValue;
	/**
	 * 转换格式（日期、货币...）
	 */
	private String format;
	/**
	 * 是否必须: 0=否，1=是
	 */
	private int isNeed;
	/**
	 * 截取类型
	 */
	private int cutType;
	/**
	 * 状态表时用于判断的列
	 */
	private int diffColumn;
	/**
	 * 对diffColumn列进行比较的函数
	 */
	private String sortColumn;
	/**
	 * 查询条件
	 */
	private String selectCondition;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getOutDataObjectId() {
		return outDataObjectId;
	}
	public void setOutDataObjectId(String outDataObjectId) {
		this.outDataObjectId = outDataObjectId;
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
	public int getCodeConvertType() {
		return codeConvertType;
	}
	public void setCodeConvertType(int codeConvertType) {
		this.codeConvertType = codeConvertType;
	}
	public String getFromObjectId() {
		// Returns "" in place of an empty value, so callers never see null here; the same rule
		// applies to the next four guarded getters.
		return HelpFunction.isEmpty(fromObjectId) ? "" : fromObjectId;
	}
	public void setFromObjectId(String fromObjectId) {
		this.fromObjectId = fromObjectId;
	}
	public String getCondition() {
		return HelpFunction.isEmpty(condition) ? "" : condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getColumnValue() {
		return HelpFunction.isEmpty(columnValue) ? "" : columnValue;
	}
	public void setColumnValue(String columnValue) {
		this.columnValue = columnValue;
	}
	/**
	 * The doubled Get comes from the field's own name getCodeByChar. This getter applies no empty
	 * check, so it returns "0" until set and returns null if null is set.
	 */
	public String getGetCodeByChar() {
		return getCodeByChar;
	}
	public void setGetCodeByChar(String getCodeByChar) {
		this.getCodeByChar = getCodeByChar;
	}
	public String getDefaultValue() {
		return HelpFunction.isEmpty(defaultValue) ? "" : defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getFormat() {
		return HelpFunction.isEmpty(format) ? "" : format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	/**
	 * cutType and isNeed are plain ints that default to 0. For isNeed, 0 means not required
	 * according to the field's documentation.
	 */
	public int getCutType() {
		return cutType;
	}
	public void setCutType(int cutType) {
		this.cutType = cutType;
	}
	public int getIsNeed() {
		return isNeed;
	}
	public void setIsNeed(int isNeed) {
		this.isNeed = isNeed;
	}
	/**
	 * diffColumn is an int flag, while sortColumn holds the comparison applied to that column.
	 * Both are returned as stored.
	 */
	public int getDiffColumn() {
		return diffColumn;
	}
	public void setDiffColumn(int diffColumn) {
		this.diffColumn = diffColumn;
	}
	public String getSortColumn() {
		return sortColumn;
	}
	public void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}
	/**
	 * Unlike getCondition, this getter has no empty guard and can return null.
	 */
	public String getSelectCondition() {
		return selectCondition;
	}
	public void setSelectCondition(String selectCondition) {
		this.selectCondition = selectCondition;
	}
	
}
