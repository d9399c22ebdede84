package com.ralvalor.drs.wbs.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>operationReqType complex type的 Java 类。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "operationReqType", propOrder = {
	"fieldValues"
})
public class OperationReqType  {

	// Bound by field access with no setter, so JAXB fills this list directly from the fieldValues
	// elements.
	@XmlElement(required = true)
	protected List<FieldValuesType> fieldValues;

	/**
	 * Gets the value of the fieldValues property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the fieldValues property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getFieldValues().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link FieldValuesType }
	 * 
	 * 
	 */
	public List<FieldValuesType> getFieldValues() {
		// Created on first access, so callers get an empty list, never null, when no fieldValues
		// arrived. The list returned is the live field, and changes to it change this object.
		if (fieldValues == null) {
			fieldValues = new ArrayList<FieldValuesType>();
		}
		return this.fieldValues;
	}

}
