package com.ralvalor.prs.service;

import com.ralvalor.prs.bean.DataSourceBean;
import com.ralvalor.prs.bean.TableBean;

/**
 * Data source operations. Where ifExe appears, only 0 or 1 is accepted, and the shown
 * implementation rejects null rather than treating it as 0. A call with 0 may be forwarded once to
 * the other network; a call with 1 is never forwarded again.
 */
public interface DataSourceService {

	/**
	 * 添加数据源,默认模式
	 * @return 数据源标识-locTableName
	 * @throws Exception   
	 */
	String addDataSource(DataSourceBean dataSourceBean) throws Exception;
	
	/**
	 * 数据源修改,默认模式
	 * @param dataSourceBean
	 * @return boolean - true/false
	 * @throws Exception  
	 */
	boolean updateDataSource(String locTabName, DataSourceBean dataSourceBean) throws Exception;
	
	/**
	 * 数据源删除,默认模式
	 * ifExe 是否容灾执行 0/否;1/是
	 * @param locTabName   
	 * @return boolean - true/false
	 * @throws Exception  
	 */
	boolean deleteDataSource(String locTabName, Integer ifExe) throws Exception;
	
	/**
	 * 数据源启用/禁用,默认模式
	 * @param locTabName
	 * @param tabState
	 * @return boolean - true/false
	 * @throws Exception  
	 */
	boolean  updateDataSourceState(String locTabName, Integer tabState, Integer ifExe) throws Exception;
	
	/**
	 * 获取数据源表结构
	 * @param dataSourceBean
	 * @return TableBean
	 * @throws Exception  
	 */
	TableBean getOutTabCols(DataSourceBean dataSourceBean) throws Exception;
	
	/**
	 * 含容灾校验数据源是否可连通
	 * @param locTabName
	 * @param dataSourceBean
	 * @return boolean
	 */
	boolean checkDbSource(String locTabName, DataSourceBean dataSourceBean, Integer ifExe) throws Exception;
	
	/**
	 * 获取表结构-locTabName
	 * @param locTabName
	 * @param ifExe
	 * @throws Exception 
	 */
	TableBean getLocTable(String locTabName, Integer ifExe) throws Exception;
	
}
