package com.ralvalor.drs.wbs.bean;

import com.ralvalor.drs.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>operationsType complex type的 Java 类。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "operationsType", propOrder = {
	"operationType",
	"operationId",
	"sourceId",
	"dataObjId",
	"condition",
	"data"
})
public class OperationsType {

	// operationType is a primitive int, so a missing element reads as 0, the same as an explicit
	// 0.
	@XmlElement(required = true)
	protected int operationType;
	@XmlElement(required = true)
	protected String operationId;
	@XmlElement(required = false)
	protected String sourceId;
	@XmlElement(required = true)
	protected String dataObjId;
	@XmlElement(required = false)
	protected String condition;
	 // data is optional in the schema, but getData creates the list when absent, so it never
	 // returns null.
	 @XmlElement(required = false)
	protected List<OperationReqType> data;

	/**
	 * 获取operationType属性的值。
	 * 
	 */
	public int getOperationType() {
		return operationType;
	}

	/**
	 * 设置operationType属性的值。
	 * 
	 */
	public void setOperationType(int value) {
		this.operationType = value;
	}

	/**
	 * 获取operationId属性的值。
	 * 
	 */
	public String getOperationId() {
		// The string getters return "" through StringUtil.nvl as the fallback, while the setters
		// keep whatever they are given.
		return StringUtil.nvl(operationId, "");
	}

	/**
	 * 设置operationId属性的值。
	 * 
	 */
	public void setOperationId(String value) {
		this.operationId = value;
	}

	/**
	 * 获取sourceId属性的值。
	 * 
	 */
	public String getSourceId() {
		return StringUtil.nvl(sourceId, "");
	}

	/**
	 * 设置sourceId属性的值。
	 * 
	 */
	public void setSourceId(String value) {
		this.sourceId = value;
	}

	/**
	 * 获取dataObjId属性的值。
	 * 
	 */
	public String getDataObjId() {
		return StringUtil.nvl(dataObjId, "");
	}

	/**
	 * 设置dataObjId属性的值。
	 * 
	 */
	public void setDataObjId(String value) {
		this.dataObjId = value;
	}

	/**
	 * 获取condition属性的值。
	 * 
	 */
	public String getCondition() {
		return StringUtil.nvl(condition, "");
	}

	/**
	 * 设置condition属性的值。
	 * 
	 */
	public void setCondition(String value) {
		this.condition = value;
	}

	/**
	 * Gets the value of the data property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the data property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getData().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link OperationReqType }
	 * 
	 * 
	 */
	public List<OperationReqType> getData() {
		// The list is created lazily. Adding to the returned list changes this object, because no
		// setter exists.
		if (data == null) {
			data = new ArrayList<OperationReqType>();
		}
		return this.data;
	}

}
