/*
 * Holds one table record: a name, a main-table flag that defaults to true, and a row list that
 * starts empty and can be read or replaced through getters and setters.
 */
package com.ralvalor.drs.service;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 表记录
 *
 */
public class IfaceTable
{
	private String name;
	private boolean mainTable = true;
	private List<IfaceRow> row = new ArrayList<IfaceRow>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isMainTable()
	{
		return mainTable;
	}

	public void setMainTable(boolean mainTable)
	{
		this.mainTable = mainTable;
	}

	public List<IfaceRow> getRow()
	{
		// Returns the list itself, so rows added by callers land in this table.
		return row;
	}

	public void setRow(List<IfaceRow> row)
	{
		this.row = row;
	}
}
