package com.ralvalor.prs.dao;

import com.ralvalor.basecode.db.Table;
import com.ralvalor.drs.model.LocalTable;
import com.ralvalor.prs.bean.DataSourceBean;

/**
 * 
 * Description: 数据源操作的Dao层
 */
public interface DataSourceDao {

	/**
	 * 检查locTabName对应的外部数据源是否可连通
	 * 
	 * @param locTabName
	 * @throws Exception
	 */
	public boolean checkLocTabName(String locTabName) throws Exception;

	/**
	 * 检查数据库连接是否可用
	 * 
	 * @param dataSourceBean
	 * @throws Exception
	 */
	public boolean checkDataSourceBean(DataSourceBean dataSourceBean) throws Exception;

	/**
	 * 加数据源
	 * 
	 * @param locTabName
	 * @param dataSourceBean
	 * @throws Exception
	 */
	public boolean addDataSource(String locTabName, DataSourceBean dataSourceBean) throws Exception;

	/**
	 * 更改数据源
	 * 
	 * @param locTabName
	 * @param dataSourceBean
	 * @throws Exception
	 */
	public boolean updateDataSource(String locTabName, DataSourceBean dataSourceBean) throws Exception;

	/**
	 * 删除数据源
	 * 
	 * @param locTabName
	 * @throws Exception
	 */
	public boolean deleteDataSource(String locTabName) throws Exception;

	/**
	 * 更改数据源状态
	 * 
	 * @param locTabName
	 * @param tabState
	 * @throws Exception
	 */
	public boolean updateDataSourceState(String locTabName, int tabState) throws Exception;

	/**
	 * 获取外部表的字段名和字段类型
	 * 
	 * @param dataSourceBean
	 * @throws Exception
	 */
	public Table getOutTabCols(DataSourceBean dataSourceBean) throws Exception;

	/**
	 * 获取本地表的字段名和字段类型
	 * 
	 * @param locTabName
	 */
	public LocalTable getLocTable(String locTabName) throws Exception;
	/**
	 * 
	 * Description: 判断该表是否为本地表
	 * @param locTabName
	 */
	public boolean isLocal(String locTabName);
}
