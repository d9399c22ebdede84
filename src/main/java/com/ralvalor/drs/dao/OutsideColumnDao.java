/*
 * Declares storage of the columns of outside tables, keyed by outside table id; add, update and
 * delete report their outcome as strings rather than booleans.
 */
package com.ralvalor.drs.dao;

import com.ralvalor.drs.model.OutsideTableColumn;

import java.util.List;

public interface OutsideColumnDao {
		public List<OutsideTableColumn> getAllColumns(String outTableId);
		public List<OutsideTableColumn> getNeedColumns(String outTableId);
		public String add(OutsideTableColumn otc);
		public String update(OutsideTableColumn otc);
		public OutsideTableColumn get(String outTableId,String outColumnName);
		public String deleteColumn(long id);
}
