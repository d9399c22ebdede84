/*
 * Binds one fieldValuesType element: a field name, its value, an isCode flag and an optional
 * codeValue, in that XML order. The string getters pass each field through StringUtil.nvl with an
 * empty-string default, while the setters store values as given.
 */
package com.ralvalor.drs.wbs.bean;

import com.ralvalor.drs.util.StringUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>fieldValuesType complex type的 Java 类。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldValuesType", propOrder = {
	"field",
	"value",
	"isCode",
	"codeValue"
})
public class FieldValuesType {

	@XmlElement(required = true)
	protected String field;
	@XmlElement(required = true)
	protected String value;
	// As a primitive int, isCode is 0 whenever the element is absent from the XML.
	protected int isCode;
	// codeValue is the only optional string element in this type.
	@XmlElement(required = false)
	protected String codeValue;

	/**
	 * 获取field属性的值。
	 * 
	 */
	public String getField() {
		return StringUtil.nvl(field, "");
	}

	/**
	 * 设置field属性的值。
	 * 
	 */
	public void setField(String value) {
		this.field = value;
	}

	/**
	 * 获取value属性的值。
	 * 
	 */
	public String getValue() {
		return StringUtil.nvl(value, "");
	}

	/**
	 * 设置value属性的值。
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 获取isCode属性的值。
	 * 
	 */
	public int getIsCode() {
		return isCode;
	}

	/**
	 * 设置isCode属性的值。
	 * 
	 */
	public void setIsCode(int value) {
		this.isCode = value;
	}

	/**
	 * 获取codeValue属性的值。
	 * 
	 */
	public String getCodeValue() {
		return StringUtil.nvl(codeValue, "");
	}

	/**
	 * 设置codeValue属性的值。
	 * 
	 */
	public void setCodeValue(String value) {
		this.codeValue = value;
	}

}
