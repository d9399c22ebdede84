/*
 * Declares storage of the column definitions that belong to local tables: listing by table,
 * fetching one by table and column name, and single add, batch add, update and delete.
 */
package com.ralvalor.drs.dao;

import com.ralvalor.drs.model.LocalTableColumn;

import java.util.List;

public interface LocalColumnDao  {
	public List<LocalTableColumn> getTableColumns(String localTableName);
	public  LocalTableColumn getLocalColumn(String localTableName,String localColumnName);
	public boolean addColumn(LocalTableColumn column);
	public boolean addColumns(LocalTableColumn[] column);
	public boolean updateColumn(LocalTableColumn column);
	public boolean delColumn(LocalTableColumn column);
}
