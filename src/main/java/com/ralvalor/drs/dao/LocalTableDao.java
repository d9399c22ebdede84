/*
 * Declares storage of local table definitions: listing all, fuzzy search by name, exact lookup by
 * name, add, update, delete, and fetching several tables from a list of names.
 */
package com.ralvalor.drs.dao;

import com.ralvalor.drs.model.LocalTable;

import java.util.List;

public interface LocalTableDao {
//获取所有本地表
	public  List<LocalTable> getAllTables();
//用表名模糊查询	
	public  List<LocalTable> getLocTableLikeName(String name);
	//用表名查找
	public LocalTable getTable(String localtablename);
	public boolean addTable(LocalTable table);
	public boolean updateTable(LocalTable table);
	public boolean deleteTable(String localtablename);
	
	public List<LocalTable> getTablesByLocalTableName(List<String> list);
}
