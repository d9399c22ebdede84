/*
 * Implements data source add, update, delete, enable/disable and table-structure lookup. Each
 * public method first validates its arguments with checkRequestData, then calls checkInit to load
 * the shared SysInfo and OppositeBusiness. It then either works on local data through
 * DataSourceDao or delegates the same call to OppositeBusiness. Delegation happens when the bean's
 * network area differs from this node's, or when a local table name is not local here. The ifExe
 * argument limits delegation to one step: 0 allows it and the delegated call receives 1, while a
 * call with 1 that cannot be served locally fails or returns false.
 */
package com.ralvalor.prs.service.impl;

import com.ralvalor.basecode.db.Column;
import com.ralvalor.basecode.db.Table;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.model.LocalTable;
import com.ralvalor.drs.model.LocalTableColumn;
import com.ralvalor.drs.util.MvcUtil;
import com.ralvalor.prs.bean.ColumnBean;
import com.ralvalor.prs.bean.DataSourceBean;
import com.ralvalor.prs.bean.TableBean;
import com.ralvalor.prs.dao.DataSourceDao;
import com.ralvalor.prs.service.DataSourceService;
import com.ralvalor.prs.util.OppositeBusiness;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

@Service
public class DataSourceServiceImpl implements DataSourceService {

	@Autowired
	private DataSourceDao dataSourceDao;
	
	/**
	 * Static, so it is shared by every instance. checkInit fills it on first use and clearSysInfo
	 * resets it.
	 */
	private static SysInfo sysInfo;
	private static OppositeBusiness opBusiness;

	@Override
	@Transactional
	public String addDataSource(DataSourceBean dataSourceBean) throws Exception {
		// A null argument makes checkRequestData skip that check, so here only the bean is
		// validated.
		String checkResult = checkRequestData(null, dataSourceBean, null, null);
		if(checkResult != null){
			throw new Exception("请求参数校验不通过: " + checkResult);
		}
		
		/* 初始化 */
		checkInit();
		// A bean for another network area is delegated without a local connectivity test. A bean
		// for this area must pass that test before anything is written.
		if(dataSourceBean.getDbNetWork().intValue() != sysInfo.getNetworkArea()){
			/* 容灾处理 */
			return opBusiness.addDataSource(dataSourceBean);
		}else if(!dataSourceDao.checkDataSourceBean(dataSourceBean)){
			/* 连通测试 */
			throw new Exception("数据源不可连通");
		}
		
		// The returned local table name is the identifier that later update, delete and lookup
		// calls take.
		String locTabName = MvcUtil.geneLocTabName(dataSourceBean.getOutTableName());
		dataSourceDao.addDataSource(locTabName, dataSourceBean);
		return locTabName;
	}

	@Override
	@Transactional
	public boolean updateDataSource(String locTabName, DataSourceBean dataSourceBean) throws Exception {
		String checkResult = checkRequestData(locTabName, dataSourceBean, null, null);
		if(checkResult != null){
			throw new Exception("请求参数校验不通过: " + checkResult);
		}
		
		/* 初始化 */
		checkInit();
		if(dataSourceBean.getDbNetWork().intValue() != sysInfo.getNetworkArea()){
			/* 容灾处理 */
			return opBusiness.updateDataSource(locTabName, dataSourceBean);
		}else if(!dataSourceDao.checkDataSourceBean(dataSourceBean)){
			/* 连通测试 */
			throw new Exception("数据源不可连通");
		}
		
		return dataSourceDao.updateDataSource(locTabName, dataSourceBean);
	}

	@Override
	@Transactional
	public boolean deleteDataSource(String locTabName, Integer ifExe) throws Exception {
		// A null ifExe becomes -1 instead of null, so validation rejects it rather than skipping
		// it. This also makes the later ifExe == 0 unboxing safe.
		String checkResult = checkRequestData(locTabName, null, (ifExe == null ? -1 : ifExe), null);
		if(checkResult != null){
			throw new Exception("请求参数校验不通过: " + checkResult);
		}
		
		/* 初始化 */
		checkInit();
		// A name not held locally is forwarded once with ifExe 0 → 1. A call that already arrived
		// with 1 throws, so the request cannot bounce back.
		if(!dataSourceDao.isLocal(locTabName)){
			/* 容灾处理 */
			if(ifExe == 0){
				return opBusiness.deleteDataSource(locTabName, ++ifExe);
			}else{
				throw new Exception("不存在该数据源资源: " + locTabName);
			}
		}
		return dataSourceDao.deleteDataSource(locTabName);
	}

	@Override
	@Transactional
	public boolean updateDataSourceState(String locTabName, Integer tabState, Integer ifExe) throws Exception {
		// A null tabState likewise becomes -1, which fails the 0/1 range check.
		String checkResult = checkRequestData(locTabName, null, (ifExe == null ? -1 : ifExe), (tabState == null ? -1 : tabState));
		if(checkResult != null){
			throw new Exception("请求参数校验不通过: " + checkResult);
		}
		
		/* 初始化 */
		checkInit();
		if(!dataSourceDao.isLocal(locTabName)){
			/* 容灾处理 */
			if(ifExe == 0){
				return opBusiness.updateDataSourceState(locTabName, tabState, ++ifExe);
			}else{
				throw new Exception("不存在该数据源资源: " + locTabName);
			}
		}
		return dataSourceDao.updateDataSourceState(locTabName, tabState);
	}

	@Override
	public TableBean getOutTabCols(DataSourceBean dataSourceBean) throws Exception {
		String checkResult = checkRequestData(null, dataSourceBean, null, null);
		if(checkResult != null){
			throw new Exception("请求参数校验不通过: " + checkResult);
		}
		
		/* 初始化 */
		checkInit();
		if(dataSourceBean.getDbNetWork().intValue() != sysInfo.getNetworkArea()){
			/* 容灾处理 */
			return opBusiness.getOutTabCols(dataSourceBean);
		}
		return copyToTableBeanFromTable(dataSourceDao.getOutTabCols(dataSourceBean));
	}

	@Override
	public boolean checkDbSource(String locTabName, DataSourceBean dataSourceBean, Integer ifExe) throws Exception {
		// With an empty locTabName only the bean is validated. Otherwise only the name is checked
		// and the bean is ignored. An empty name with a null bean passes validation and reaches
		// the delegation step.
		String checkResult = checkRequestData(HelpFunction.isEmpty(locTabName) ? null : locTabName, 
				HelpFunction.isEmpty(locTabName) ? dataSourceBean: null, 
						(ifExe == null ? -1 : ifExe), null);
		if(checkResult != null){
			throw new Exception("请求参数校验不通过: " + checkResult);
		}
		
		/* 初始化 */
		checkInit();
		
		//按本地表名校验
		if(!HelpFunction.isEmpty(locTabName)){
			// With ifExe 0, an exception from the local check is swallowed so the call falls
			// through to delegation. With ifExe 1 it is rethrown.
			try{
				if(dataSourceDao.checkLocTabName(locTabName)){
					return true;
				}
			}catch(Exception e){
				if(ifExe == 1){
					throw e;
				}
			}
			
		//新增/修改数据源连通测试
		}else if(dataSourceBean != null && dataSourceBean.getDbNetWork().intValue() == sysInfo.getNetworkArea()){
			return dataSourceDao.checkDataSourceBean(dataSourceBean);
		}
		
		//容灾逻辑
		if(ifExe != 1){
			return opBusiness.checkDbSource(locTabName, dataSourceBean, ++ifExe);
		}
		return false;
	}
	
	@Override
	public TableBean getLocTable(String locTabName, Integer ifExe) throws Exception {
		String checkResult = checkRequestData(locTabName, null, (ifExe == null ? -1 : ifExe), null);
		if(checkResult != null){
			throw new Exception("请求参数校验不通过: " + checkResult);
		}
		
		/* 初始化 */
		checkInit();
		if(!dataSourceDao.isLocal(locTabName)){
			/* 容灾处理 */
			if(ifExe == 0){
				return opBusiness.getLocTable(locTabName, ++ifExe);
			}else{
				throw new Exception("不存在该数据源资源: " + locTabName);
			}
		}else{
			return copyToTableBeanFromLocalTable(dataSourceDao.getLocTable(locTabName));
		}
	}
	
	/**
	 * Reads the "SysInfo" servlet-context attribute through the root web application context. This
	 * requires that context to exist. Each field is set only while it is null, so the lookup runs
	 * once until clearSysInfo.
	 */
	private void checkInit(){
		if(sysInfo == null){
			WebApplicationContext webApplicationContext = ContextLoader.getCurrentWebApplicationContext();
			ServletContext sct = webApplicationContext.getServletContext();
			sysInfo = (SysInfo)sct.getAttribute("SysInfo");
		}
		if(opBusiness == null){
			opBusiness = new OppositeBusiness(sysInfo);;
		}
	}
	
	/**
	 * The next checkInit call reloads SysInfo and rebuilds OppositeBusiness from it.
	 */
	public static void clearSysInfo(){
		sysInfo = null;
		opBusiness = null;
	}
	
	/**
	 * Converts the DAO's Table into a TableBean, keeping column order and deriving each column
	 * type text with getFieldType.
	 */
	private TableBean copyToTableBeanFromTable(Table table){
		TableBean tableBean = new TableBean();
		tableBean.setTabName(table.getName());
		tableBean.setTabDesc(table.getDesc());
		
		List<ColumnBean> columnBeanList = new ArrayList<ColumnBean>();
		ColumnBean columnBean = null;
		for(Column col : table.getColumns()){
			columnBean = new ColumnBean();
			columnBean.setColName(col.getName());
			columnBean.setColDesc(col.getDesc());
			columnBean.setColType(getFieldType(col));
			columnBeanList.add(columnBean);
		}
		tableBean.setColList(columnBeanList);
		
		return tableBean;
	}
	
	/**
	 * A null LocalTable yields null. Otherwise English field names become column names, Chinese
	 * names become descriptions, and the stored type is copied unchanged.
	 */
	private TableBean copyToTableBeanFromLocalTable(LocalTable localTable){
		if(localTable == null){
			return null;
		}
		TableBean tableBean = new TableBean();
		tableBean.setTabName(localTable.getName());
		tableBean.setTabDesc(localTable.getComment());
		
		List<ColumnBean> columnBeanList = new ArrayList<ColumnBean>();
		ColumnBean columnBean = null;
		
		for(LocalTableColumn colTabCol : localTable.getColumns()){
			columnBean = new ColumnBean();
			columnBean.setColName(colTabCol.getFieldEnName());
			columnBean.setColDesc(colTabCol.getFieldCnName());
			columnBean.setColType(colTabCol.getFieldType());
			columnBeanList.add(columnBean);
		}
		tableBean.setColList(columnBeanList);
		return tableBean;
	}
	
	/**
	 * Type name empty → "VARCHAR(32)". NUMBER with precision 10 and scale 2 → "NUMBER(10,2)", and
	 * with precision 0 → "NUMBER". A name containing CHAR, such as VARCHAR2 with length 50 →
	 * "VARCHAR2(50)". Anything else, such as DATE, is returned as is.
	 */
	private String getFieldType(Column col){
		if(HelpFunction.isEmpty(col.getTypeName())){
			return "VARCHAR(32)";
		}else if("NUMBER".equals(col.getTypeName())){
			if(col.getPrecision() == 0){
				return col.getTypeName();
			}
			return col.getTypeName() + "(" + col.getPrecision() + "," + col.getScale() + ")";
		}else if(col.getTypeName().indexOf("CHAR") > -1){
			return col.getTypeName() + "(" + col.getLength() + ")";
		}
		return col.getTypeName();
	}

	/**
	 * Returns the first failing rule's message, or null when all checks pass. Callers pass null
	 * for any argument they do not want checked.
	 */
	private String checkRequestData(String locTabName, DataSourceBean dataSourceBean, 
			Integer ifExe, Integer tabState) {
		if(locTabName != null){
			if(HelpFunction.isEmpty(locTabName)){
				return "请求参数locTabName不可为空";
			}
		}
		
		if(dataSourceBean != null){
			// Apart from the required text fields, dbType must be 0, 1 or 2 and dbNetWork must be
			// 1 or 2.
			if(HelpFunction.isEmpty(dataSourceBean.getDbUrl())
					|| HelpFunction.isEmpty(dataSourceBean.getDbUserName())
					|| HelpFunction.isEmpty(dataSourceBean.getDbPassword())
					|| HelpFunction.isEmpty(String.valueOf(dataSourceBean.getDbNetWork()))
					|| HelpFunction.isEmpty(String.valueOf(dataSourceBean.getDbType()))
					|| HelpFunction.isEmpty(dataSourceBean.getOutTableName())
					|| HelpFunction.isEmpty(dataSourceBean.getDbDesc())
					|| (dataSourceBean.getDbType() != 0 && dataSourceBean.getDbType() != 1 && dataSourceBean.getDbType() != 2)
					|| (dataSourceBean.getDbNetWork() != 1 && dataSourceBean.getDbNetWork() != 2)){
				return "请求对象dataSourceBean参数不完整,必填项及值范围请查阅接口文档";
			}
		}

		if(ifExe != null){
			// The -1 that callers substitute for null fails here, as does any value other than 0
			// or 1.
			if(HelpFunction.isEmpty(String.valueOf(ifExe)) || (ifExe != 0 && ifExe != 1)){
				return "请求参数ifExe不可为空或值错误:请填默认值0";
			}
		}
		
		if(tabState != null){
			if(HelpFunction.isEmpty(String.valueOf(tabState)) || (tabState != 0 && tabState != 1)){
				return "请求参数tabState不可为空或值错误:0/禁用;1/启用";
			}
		}
		
		return null;
	}

}
