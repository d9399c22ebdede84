/*
 * Serializable result of a paged query: total row count, rows returned, the table and field names,
 * and the rows as Data arrays.
 */
package com.ralvalor.drs.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultData implements Serializable {
	/**
	 * Fixed serialization id; changing it stops instances serialized under the old id from
	 * deserializing.
	 */
	private static final long serialVersionUID = 653027646177586106L;
	private long rowTotal;
	private int currRows;
	private String localTable;
	private String[] localFields;
	/**
	 * Starts empty and mutable, so rows can be added through getRows() without calling setRows.
	 */
	private List<Data[]> rows = new ArrayList<Data[]>();
	public long getRowTotal() {
		return rowTotal;
	}
	public void setRowTotal(long rowTotal) {
		this.rowTotal = rowTotal;
	}
	public int getCurrRows() {
		return currRows;
	}
	public void setCurrRows(int currRows) {
		this.currRows = currRows;
	}
	public String getLocalTable() {
		return localTable;
	}
	public void setLocalTable(String localTable) {
		this.localTable = localTable;
	}
	public String[] getLocalFields() {
		return localFields;
	}
	public void setLocalFields(String[] localFields) {
		this.localFields = localFields;
	}
	public List<Data[]> getRows() {
		return rows;
	}
	public void setRows(List<Data[]> rows) {
		this.rows = rows;
	}
}
