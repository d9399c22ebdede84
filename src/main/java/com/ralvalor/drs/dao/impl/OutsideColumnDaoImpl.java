/*
 * Reads and maintains outside table columns and keeps the FieldMapping rows that refer to them in
 * step. An update first loads the stored column to find mappings on its old data object id and
 * English name. It then rewrites those mappings' outside field names and saves them together with
 * the column in one call. Deletion is refused while any such mapping exists, and the write methods
 * return null on success and a message string on failure.
 */
package com.ralvalor.drs.dao.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.dao.OutsideColumnDao;
import com.ralvalor.drs.model.FieldMapping;
import com.ralvalor.drs.model.OutsideTableColumn;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class OutsideColumnDaoImpl implements OutsideColumnDao {
	
	@Autowired
	private HibernateUtil hu;

	@Override
	public List<OutsideTableColumn> getAllColumns(String tableId) {
		return (List<OutsideTableColumn>)hu.getBeansByNamedHql("hql_getOutTableColumns", tableId);
	}

	@Override
	public String add(OutsideTableColumn column) {
		// Null means the column was saved, and a message string means failure.
		return hu.addBean(column)!=null?null:"保存失败";
	}

	@Override
	public String update(OutsideTableColumn column) {
		// The stored column is read first because mappings are matched on the old data object id
		// and English name, which the incoming column may have changed.
		OutsideTableColumn oldColumn = hu.getBean(OutsideTableColumn.class, column.getId());
		Object[] params = {oldColumn.getOutDataObjectId(), oldColumn.getFieldEnName()};
		
		List<?> rows = hu.getBeansByNamedHql("hql_getFieldMappingForOutColumn", params);
		// With no dependent mappings, only the column itself is updated.
		if(rows.isEmpty()) {
			return hu.updateBean(column)?null:"更新失败";
		}
		
		List<Object> list = new ArrayList<Object>();
		list.add(column);
		
		FieldMapping fm = null;
		// Each mapping is pointed at the column's new English and Chinese names, e.g. a rename
		// from "a" to "b" changes outField from "a" to "b".
		for(Object obj : rows) {
			fm = (FieldMapping)obj;
			fm.setOutField(column.getFieldEnName());
			fm.setOutFieldCnName(column.getFieldCnName());
			list.add(fm);
		}
		
		// The column and all rewritten mappings go through a single updateBeans call, with the
		// column first.
		return hu.updateBeans(list.toArray())?null:"更新失败";
	}

	@Override
	public String deleteColumn(long id) {
		OutsideTableColumn field = hu.getBean(OutsideTableColumn.class, id);
		// A missing column is treated as already deleted and reported as success.
		if(field==null) {
			return null;
		}
		
		Object[] params = {field.getOutDataObjectId(), field.getFieldEnName()};
		List<?> rows = hu.getBeansByNamedHql("hql_getFieldMappingForOutColumn", params);
		// Any mapping on this column blocks deletion and returns a message instead.
		if(!rows.isEmpty()) {
			String err = "有本地字段依赖与它的映射，<br/>删除被拒绝";
			return err;
		}
		
		return hu.delBean(field)?null:"删除失败";
	}

	@Override
	public OutsideTableColumn get(String outTableID, String outFieldName) {
		List<?> rows = hu.getBeansByNamedHql("hql_getOutTableColumn", new Object[]{
				outTableID, outFieldName});
		if(rows!=null && !rows.isEmpty()) {
			return (OutsideTableColumn)rows.get(0);
		}
		return null;
	}

	@Override
	public List<OutsideTableColumn> getNeedColumns(String tableId) {
		return (List<OutsideTableColumn>)hu.getBeansByNamedHql("hql_getNeedOutColumns", tableId);
	}

}
