/*
 * Holds seven String properties, each with a plain getter and setter that adds no validation,
 * conversion or default, so every value is null until its setter is called and is returned exactly
 * as stored.
 */
package com.ralvalor.drs.service;

public class IfaceAuthorization {
	private String type;

	private String localTable;

	/**
	 * Plural-named but held as one String; nothing in this class splits or parses it, so any list
	 * format is left to callers, and the same holds for columns.
	 */
	private String dataSources;

	private String columns;

	private String conditionFilter;

	private String resultFilter;

	/**
	 * Kept as a String rather than a time type, so no parsing or ordering check happens here.
	 */
	private String lastUpdatedTime;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLocalTable() {
		return localTable;
	}

	public void setLocalTable(String localTable) {
		this.localTable = localTable;
	}

	public String getDataSources() {
		return dataSources;
	}

	public void setDataSources(String dataSources) {
		this.dataSources = dataSources;
	}

	public String getColumns() {
		return columns;
	}

	public void setColumns(String columns) {
		this.columns = columns;
	}

	public String getConditionFilter() {
		return conditionFilter;
	}

	public void setConditionFilter(String conditionFilter) {
		this.conditionFilter = conditionFilter;
	}

	public String getResultFilter() {
		return resultFilter;
	}

	public void setResultFilter(String resultFilter) {
		this.resultFilter = resultFilter;
	}

	public String getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public void setLastUpdatedTime(String lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}
}
