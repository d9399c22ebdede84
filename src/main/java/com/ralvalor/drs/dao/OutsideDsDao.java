/*
 * Declares management of outside data sources: lookup by id, listing, adding, deleting, updating
 * and two kinds of connection test. It also reads the tables and views of a source and reads or
 * saves its connection pool parameters and a separate configuration record. The pool parameters
 * and the configuration record are each found by the data source id.
 */
package com.ralvalor.drs.dao;

import com.ralvalor.basecode.db.Table;
import com.ralvalor.drs.model.DBConnectPoolParam;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideDataSourceConfig;

import java.util.List;

public interface OutsideDsDao {
		public OutsideDataSource getDS(String id);
		public List<OutsideDataSource> getAllDS();
		public OutsideDataSource add(OutsideDataSource ds);
		public boolean del(String id);
		public boolean update(OutsideDataSource ds);
		public boolean testLink(OutsideDataSource ds);
		public List<Table> getTablesAndViews(String id);
		public DBConnectPoolParam getDbPoolByDsId(String dsId);
		public boolean updateDbPool(DBConnectPoolParam db);
		public boolean testJqDBConnection(OutsideDataSource ds);
		public OutsideDataSourceConfig getOsdcByDsId(String id);
		public void addOutsideDataSourceConfig(OutsideDataSourceConfig o);
		public void updateOutsideDataSourceConfig(OutsideDataSourceConfig o);
}
