/*
 * Declares the links between local table fields and outside table fields: which outside tables
 * apply to a local table, lookup of one mapping by local table and field, and listing, single or
 * batch adding, updating and deleting of mappings.
 */
package com.ralvalor.drs.dao;

import com.ralvalor.drs.model.FieldMapping;
import com.ralvalor.drs.model.OutsideTable;

import java.util.List;

public interface FieldMappingDao {
//获得可以操作的外部数据源	
		public List<OutsideTable> getAvailableOutDS(String localtablename);
//获得一个外部表对象
		public List<OutsideTable> getOutsideTable(String localtablename);
		
		public FieldMapping getFieldMap(String localtablename,String localfieldname);
		public List<FieldMapping> getFieldMapping(String localtablename,String outId);
		/**
		 * The implementation returns the new mapping's id, or 0 when the save yields nothing.
		 */
		public long addFieldMapping(FieldMapping map);
		public boolean batchAddFieldMapping(FieldMapping[] map);
		public boolean updateFieldMapping(FieldMapping map);
		public boolean delFieldMapping(long id);
//获取	一张表所属的字段（显示全部	
		public List<FieldMapping> getFieldMappingEx(String localtablename,String outId);				

	}
