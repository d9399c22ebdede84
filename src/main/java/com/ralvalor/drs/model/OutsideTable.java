/*
 * Configuration for one external data object. It holds naming and ownership data, priority and
 * grade, a timeout, privileges, paging and a condition, and the list of its column definitions.
 * Most numeric settings start at 0, the timeout starts at 30 and privileges start at "1", so a new
 * instance carries these values until they are set.
 */
package com.ralvalor.drs.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**外部数据对象参数配置表*/
public class OutsideTable implements Serializable{

	private static final long serialVersionUID = 8336768434287302890L;

	private String id;
	
	private String outDataObjectName;
	
	private String outdsId;
	
	private String outDataObject;
	
	private int dataObjectType = 0;
	
	private int dsPriority = 0;
	
	private int dsGrade= 0;
	
	private String owner;
	
	/**
	 * Defaults to 30; the unit is not fixed by this class.
	 */
	private int timeout = 30;
	
	/**
	 * Defaults to "1" rather than null, so the getter returns "1" when the field has not been set.
	 */
	private String privileges = "1";
	
	private String deptNum;
	
	private int distribute = 0;
	
	private String condition;
	
	private int nPage;
	
	private int nTrans;
	
	private String dataStructDesc;
	
	/**
	 * Starts as an empty list, so getColumns is non-null unless setColumns(null) is called.
	 */
	private List<OutsideTableColumn> columns = new ArrayList<OutsideTableColumn>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOutDataObjectName() {
		return outDataObjectName;
	}

	public void setOutDataObjectName(String outDataObjectName) {
		this.outDataObjectName = outDataObjectName;
	}

	public String getOutdsId() {
		return outdsId;
	}

	public void setOutdsId(String outdsId) {
		this.outdsId = outdsId;
	}

	public String getOutDataObject() {
		return outDataObject;
	}

	public void setOutDataObject(String outDataObject) {
		this.outDataObject = outDataObject;
	}

	public int getDataObjectType() {
		return dataObjectType;
	}

	public void setDataObjectType(int dataObjectType) {
		this.dataObjectType = dataObjectType;
	}

	public int getDsPriority() {
		return dsPriority;
	}

	public void setDsPriority(int dsPriority) {
		this.dsPriority = dsPriority;
	}

	public int getDsGrade() {
		return dsGrade;
	}

	public void setDsGrade(int dsGrade) {
		this.dsGrade = dsGrade;
	}

	public String getOwner() {
		// Unlike the other String getters here, this one turns a null owner into "", so callers
		// can concatenate it without a null check.
		return owner == null ? "" : owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getPrivileges() {
		return privileges;
	}

	public void setPrivileges(String privileges) {
		this.privileges = privileges;
	}

	public String getDeptNum() {
		return deptNum;
	}

	public void setDeptNum(String deptNum) {
		this.deptNum = deptNum;
	}

	public int getDistribute() {
		return distribute;
	}

	public void setDistribute(int distribute) {
		this.distribute = distribute;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * Returns the live list, not a copy, so anything a caller adds or removes changes this
	 * object's columns.
	 */
	public List<OutsideTableColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<OutsideTableColumn> columns) {
		this.columns = columns;
	}

	/**
	 * With the lowercase n kept after get, bean introspection gives the property name nPage;
	 * renaming the method to getNPage would change it to NPage.
	 */
	public int getnPage() {
		return nPage;
	}

	public void setnPage(int nPage) {
		this.nPage = nPage;
	}

	public int getnTrans() {
		return nTrans;
	}

	public void setnTrans(int nTrans) {
		this.nTrans = nTrans;
	}

	public String getDataStructDesc() {
		return dataStructDesc;
	}

	public void setDataStructDesc(String dataStructDesc) {
		this.dataStructDesc = dataStructDesc;
	}
}
