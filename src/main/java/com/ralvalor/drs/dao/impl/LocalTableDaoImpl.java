/*
 * Looks up, adds, updates and deletes LocalTable records through named HQL queries, casting each
 * untyped result list to LocalTable. Deleting a table by name also runs three further named
 * deletes keyed on that same name, all passed in one executeHql call.
 */
package com.ralvalor.drs.dao.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.dao.LocalTableDao;
import com.ralvalor.drs.model.LocalTable;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class LocalTableDaoImpl implements LocalTableDao {

	@Autowired
	private HibernateUtil hu;
	
	@Override
	public List<LocalTable> getAllTables() {
		return (List<LocalTable>) hu.getBeansByNamedHql("hql_getAllLocalTables", null, 0, Integer.MAX_VALUE);
	}

	@Override
	public List<LocalTable> getLocTableLikeName(String tabNameKey) {
		return (List<LocalTable>) hu.getBeansByNamedHql("hql_getLocalTableLikeName", tabNameKey);
	}

	@Override
	public LocalTable getTable(String tableName) {
		// Only the first match is returned, and null comes back when the list is null or empty.
		List<?> list = hu.getBeansByNamedHql("hql_getLocalTable", tableName);
		if(list!=null && !list.isEmpty()){
			return (LocalTable)list.get(0);
		}
		return null;
	}

	@Override
	public boolean addTable(LocalTable table) {
		return hu.addBean(table)!=null;
	}

	@Override
	public boolean updateTable(LocalTable table) {
		return hu.updateBean(table);
	}

	@Override
	public boolean deleteTable(String tableName) {
		String[] hqls = {"hql_deleteLocalTable",
						"hql_deleteAllLocalColumn",
						"hql_deleteAllFieldMapping",
						"hql_delLocalTableAppPowerByTableName"};
		Object[] pvs = {tableName};
		// Each of the four statements reuses the same one-element parameter array holding
		// tableName, so this array must stay the same length as hqls.
		Object[][] paramValus = {pvs, pvs, pvs, pvs};
		int rows = hu.executeHql(hqls, paramValus);
		// Any non-negative row count counts as success, including zero, so deleting a table that
		// does not exist returns true.
		return rows>-1;
	}

	@Override
	public List<LocalTable> getTablesByLocalTableName(List<String> localTableNameList) {
		// Null or empty input returns an empty fixed-size list without running the query.
		if(CollectionUtils.isEmpty(localTableNameList)){
			return Arrays.asList(new LocalTable[0]);
		}
		// The names are joined into one comma-separated string and passed as a single parameter,
		// e.g. [A, B] becomes "A,B".
		List<?> list = hu.getBeansByNamedHql("hql_getLocalTable_byTableNameList",
				StringUtils.join(localTableNameList.toArray(), ","));
		return (List<LocalTable>)list;
	}
}
