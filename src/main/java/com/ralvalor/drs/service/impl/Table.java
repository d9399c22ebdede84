/*
 * Mutable holder for one table in a query: its name, whether it is the main table (true unless set
 * otherwise), its OutsideTable record, its column map and its rows.
 */
package com.ralvalor.drs.service.impl;

import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Table {
	private String name;
	private boolean mainTable = true;
	private OutsideTable outTable;
	/**
	 * Maps a column key to its OutsideTableColumn. SqlUtils.translateSrcCondition rewrites each
	 * key to that column's field name. There is no setter, so callers fill the map through
	 * getMaps.
	 */
	private HashMap<String, OutsideTableColumn> maps = new HashMap<>();
	private List<Row> rows = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isMainTable() {
		return mainTable;
	}

	public void setMainTable(boolean mainTable) {
		this.mainTable = mainTable;
	}

	public OutsideTable getOutTable() {
		return outTable;
	}

	public void setOutTable(OutsideTable outTable) {
		this.outTable = outTable;
	}

	public HashMap<String, OutsideTableColumn> getMaps() {
		return maps;
	}

	

	public List<Row> getRows() {
		return rows;
	}

	

}
