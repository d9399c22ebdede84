/*
 * Carries the outcome of one operation in a response: its id and code, which the binding marks as
 * required, plus an optional message and count. Unlike the request beans, the getters return the
 * fields unchanged, so any of them may be null.
 */
package com.ralvalor.drs.wbs.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "operationRespType", propOrder = {
	"operationId",
	"operationCode",
	"operationMsg",
	"operationNum"
})
public class OperationRespType {

	@XmlElement(required = true)
	protected String operationId;
	@XmlElement(required = true)
	protected String operationCode;
	@XmlElement(required = false)
	protected String operationMsg;
	// operationNum is a boxed Integer, so an absent count stays null rather than becoming 0, and a
	// null value is left out of the XML.
	@XmlElement(required = false)
	protected Integer operationNum;

	/**
	 * 获取operationId属性的值。
	 * 
	 */
	public String getOperationId() {
		return operationId;
	}

	/**
	 * 设置operationId属性的值。
	 * 
	 */
	public void setOperationId(String value) {
		this.operationId = value;
	}

	/**
	 * 获取operationCode属性的值。
	 * 
	 */
	public String getOperationCode() {
		return operationCode;
	}

	/**
	 * 设置operationCode属性的值。
	 * 
	 */
	public void setOperationCode(String value) {
		this.operationCode = value;
	}

	/**
	 * 获取operationMsg属性的值。
	 * 
	 */
	public String getOperationMsg() {
		return operationMsg;
	}

	/**
	 * 设置operationMsg属性的值。
	 * 
	 */
	public void setOperationMsg(String value) {
		this.operationMsg = value;
	}

	/**
	 * 获取operationNum属性的值。
	 * 
	 */
	public Integer getOperationNum() {
		return operationNum;
	}

	/**
	 * 设置operationNum属性的值。
	 * 
	 */
	public void setOperationNum(Integer value) {
		this.operationNum = value;
	}

}
