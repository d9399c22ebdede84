/*
 * Serializable payload for an operate call that keeps a list of OperateFieldValue entries. The
 * setter stores the list reference as given, so callers share the same list.
 */
package com.ralvalor.drs.bean.req.operate;

import java.io.Serializable;
import java.util.List;

public class OperateData implements Serializable{
	
	
	private static final long serialVersionUID = 1L;

	private List<OperateFieldValue> fieldValues;

	public List<OperateFieldValue> getFieldValues() {
		return fieldValues;
	}

	public void setFieldValues(List<OperateFieldValue> fieldValues) {
		this.fieldValues = fieldValues;
	}

	
	
}
