/*
 * Declares read-only lookups that return raw row arrays describing a data source's configuration
 * and columns.
 */
package com.ralvalor.drs.dao;

import java.util.List;

public interface AllDrsCfgViewDao {
//根据数据源ID获得相应的配置信息	
	public List<Object[]> getDsInfoByDsId(String dsid);
	public List<Object[]> getColumnInfo(String tablename,String dsid);

}
