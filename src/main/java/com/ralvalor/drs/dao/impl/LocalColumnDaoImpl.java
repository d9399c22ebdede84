/*
 * Implements local column storage over HibernateUtil. Reads run named HQL queries by table name,
 * or by table and column name. Add, batch add and update use entity calls. Deletion removes the
 * column together with its field mappings through two named HQL statements that share one
 * parameter array.
 */
package com.ralvalor.drs.dao.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.dao.LocalColumnDao;
import com.ralvalor.drs.model.LocalTableColumn;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class LocalColumnDaoImpl implements LocalColumnDao {
	private static final Logger log = LoggerFactory
			.getLogger(LocalColumnDaoImpl.class);
	@Autowired
	private HibernateUtil hu;

	@Override
	public List<LocalTableColumn> getTableColumns(String localTableName) {
		// The range 0 to Integer.MAX_VALUE asks for every column of the table.
		return this.hu.getBeansByNamedHql("hql_getLocalTableColumns",
				new Object[] { localTableName 
				}, 0, Integer.MAX_VALUE);
	}

	@Override
	public boolean addColumn(LocalTableColumn column) {
		log.debug(" addColumn()...");
		return (this.hu.addBean(column) != null);

	}

	@Override
	public boolean updateColumn(LocalTableColumn column) {
		log.debug(" updateColumn()...");
		return this.hu.updateBean(column);
	}

	@Override
	public boolean delColumn(LocalTableColumn column) {
		log.debug(" delColumn()...");
		// 同时删除本地列和对应的字段映射
		String[] hqls = { "hql_deleteLocalColumn", "hql_deleteFieldMapping" };
		// Both statements get the same array, table name then English field name, so the mapping
		// delete must take its parameters in that order.
		Object[][] params = new Object[2][];
		params[0] = new Object[] {column.getTableName(),
				column.getFieldEnName() };
		params[1] = params[0];
		int count = this.hu.executeHql(hqls, params);
		// Any count above -1 is success, including 0 when the column did not exist.
		return (count > -1);
	}

	@Override
	public boolean addColumns(LocalTableColumn[] column) {
		log.debug(" addColumns()...");
		return this.hu.addBeans(column);
	}

	@Override
	public LocalTableColumn getLocalColumn(String localTableName,
			String localColumnName) {
		List<?> list= this.hu.getBeansByNamedHql("hql_getLocalColumn", new Object[]{localTableName,localColumnName});
		// Returns the first match, or null when the query finds none.
		if(list.size()>0){
		   return (LocalTableColumn)list.get(0);
		}
		return null;
	}

}
