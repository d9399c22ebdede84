/*
 * Implements field mapping storage over HibernateUtil. getFieldMapping and getFieldMappingEx both
 * run the same named SQL query with the local table name and outside table id, mapping the alias
 * fm onto FieldMapping. Single lookups and outside table lists use named HQL. Writes go through
 * entity add, batch add, update and delete.
 */
package com.ralvalor.drs.dao.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.dao.FieldMappingDao;
import com.ralvalor.drs.model.FieldMapping;
import com.ralvalor.drs.model.OutsideTable;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class FieldMappingDaoImpl implements FieldMappingDao {

	private static final Logger log = LoggerFactory
			.getLogger(FieldMappingDaoImpl.class);
	@Autowired
	private HibernateUtil hu;

	@Override
	public long addFieldMapping(FieldMapping map) {
		log.debug(" addFieldMapping()...");
		FieldMapping mapped = (FieldMapping) this.hu.addBean(map);
		// Returns the id of the saved entity; 0 means the save returned null.
		if (mapped != null)
			return mapped.getId();
		return 0l;
	}

	@Override
	public boolean batchAddFieldMapping(FieldMapping[] map) {
		return this.hu.addBeans(map);

	}

	@Override
	public boolean delFieldMapping(long id) {
		log.debug(" delFieldMapping()...");
		// The entity is loaded first because the delete works on the loaded object. When no row
		// has this id, the method returns true without deleting anything.
		FieldMapping mapped = this.hu.getBean(
				FieldMapping.class, id);
		if (mapped != null) {
			return this.hu.delBean(mapped);
		}
		return true;
	}

	@Override
	public List<FieldMapping> getFieldMapping(String localtablename, String outId) {
		log.debug(" getFieldMapping()...");
		// Same query name and parameters as getFieldMappingEx, so the two methods return the same
		// lists.
		List<FieldMapping> list = this.hu.getBeansByNamedSql(
				"sql_getFieldMapping_Ex", new Object[] {localtablename, outId},"fm",FieldMapping.class);
		log.debug(" query finish");
		return list;

	}

	@Override
	public FieldMapping getFieldMap(String localtablename, String localfieldname) {
		List<FieldMapping> list = this.hu
				.getBeansByNamedHql("hql_getFieldMap", new Object[] {
						localtablename, localfieldname });
		// With several matches only the first is returned; a null or empty list gives null.
		if (list != null && list.isEmpty() == false)
			return list.get(0);
		return null;

	}
/**
 * 获得所有可用的外部数据源
 * @param localtablename 本地表名
 */
	@Override
	public List<OutsideTable> getAvailableOutDS(String localtablename) {
		if (log.isDebugEnabled())
			log.debug(" getAvailableOutDS()...");
		// The local table name is the only parameter, and the results are OutsideTable entities.
		return this.hu.getBeansByNamedHql("hql_getAvailableOutDS",
				new Object[] { localtablename });
	}
/** 获得一个外部表对象
 * 
 * @param localtablename 本地表名
 */
	@Override
	public List<OutsideTable> getOutsideTable(String localtablename) {
		log.debug(" getOutsideTable()...");
		return hu.getBeansByNamedHql("hql_getOutTableForLocalTableName",
				new Object[] { localtablename });

	}
/**  更新一个映射对象
 * 
 * @param map 映射对象
 */
	@Override
	public boolean updateFieldMapping(FieldMapping map) {
		log.debug(" updateFieldMapping()...");
		return this.hu.updateBean(map);

	}
	/*
	 * 获取字段映射(本地表，外部表Id)
	 */
	@Override
	public List<FieldMapping> getFieldMappingEx(String localtablename, String outId) {
		log.debug(" getFieldMappingEx()...");
		List<FieldMapping> list = this.hu.getBeansByNamedSql(
				"sql_getFieldMapping_Ex", new Object[] { localtablename,outId},
				"fm", FieldMapping.class);
		log.debug(" query finish");
		return list;
	}

}
