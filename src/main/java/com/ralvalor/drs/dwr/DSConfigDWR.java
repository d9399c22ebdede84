/*
 * Wraps the OutsideDsDao bean from the Spring context so that data-source configuration can be
 * edited through remote web calls. Passwords are decrypted with AESUtil before add, update and
 * link tests. Successful writes clear the shared DRS cache. Add, update, delete, link tests,
 * listing and pool edits each write a DATASOURCE_CONFIG system log entry with result "1" or "0".
 * Web-service sources of type 1 also save their linked OutsideDataSourceConfig under the source's
 * id, and schema and table listings take connections from the DBConnectPool singleton.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.basecode.db.Table;
import com.ralvalor.drs.dao.OutsideDsDao;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.model.DBConnectPoolParam;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideDataSourceConfig;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.AESUtil;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 数据源服务实现(DirectWebRemoting)
 */
public class DSConfigDWR  implements OutsideDsDao {
	private static final Logger log = LoggerFactory.getLogger(DSConfigDWR.class);
	private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);
	
	private static final OutsideDsDao dsDao = BeanUtils.getBean(OutsideDsDao.class);
	private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);
	
	@Override
	public OutsideDataSource getDS(String id){
		return dsDao.getDS(id);		
	}
	
	@Override
	public OutsideDataSource add(OutsideDataSource ods){
		log.debug("dsName="+ods.getDsName());
		// The password is overwritten in place on ods with its AESUtil decryption before the DAO
		// sees it; a null or empty password passes through unchanged.
		if (!StringUtils.isEmpty(ods.getPassword())) ods.setPassword(AESUtil.AESDecrypt(ods.getPassword()));
		OutsideDataSource outsideDataSource = dsDao.add(ods);
		
		//数据源配置与sql服务配置关联
		if(ods.getDsType() == 1 && ods.getResType()==Const.DATASOURCE_TYPE_WEBSERVICE && outsideDataSource != null){
			OutsideDataSourceConfig odsc = ods.getOdsc();
			odsc.setId(outsideDataSource.getId());
			dsDao.addOutsideDataSourceConfig(odsc);
		}
		
		if(outsideDataSource != null) {
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.ADD, LogModule.DATASOURCE_CONFIG, "添加数据源", outsideDataSource != null ? "1" : "0", "");
		return outsideDataSource;
	}
	
	@Override
	public boolean update(OutsideDataSource ods){
		if (!StringUtils.isEmpty(ods.getPassword())) ods.setPassword(AESUtil.AESDecrypt(ods.getPassword()));
		boolean flag = dsDao.update(ods);
		
		//数据源配置与sql服务配置关联
		OutsideDataSourceConfig odsc = ods.getOdsc();
		// Here the id comes from the incoming ods, and the config is updated even when the main
		// update returned false.
		if(ods.getDsType() == 1 && ods.getResType()==Const.DATASOURCE_TYPE_WEBSERVICE && odsc != null){
			odsc.setId(ods.getId());
			dsDao.updateOutsideDataSourceConfig(odsc);
		}
		
		if (flag) {
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.MODIFY, LogModule.DATASOURCE_CONFIG, "编辑数据源", flag?"1":"0", "");
		
		return flag;
	}
	
	@Override
	public boolean del(String id){
		boolean flag = dsDao.del(id);
		if (flag) {
			// A successful delete also removes the pool's entry for this id before the cache is
			// cleared.
			DBConnectPool.getInstance().delDataSource(id);
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.DELETE, LogModule.DATASOURCE_CONFIG, "删除数据源", flag?"1":"0", "");
		return flag;		
	}
	
	@Override
	public List<Table> getTablesAndViews(String dsid){
		return dsDao.getTablesAndViews(dsid);		
	}
	
	@Override
	public boolean testLink(OutsideDataSource ods){
		log.debug("dsName="+ods.getDsName());
		if (!StringUtils.isEmpty(ods.getPassword())) ods.setPassword(AESUtil.AESDecrypt(ods.getPassword()));
		boolean flag = dsDao.testLink(ods);
		sysLogService.createSysLog(LogType.BUSINESS, LogModule.DATASOURCE_CONFIG, "测试数据源连接", flag?"1":"0", "");
		return flag;		
	}
	
	@Override
	public List<OutsideDataSource> getAllDS(){
		log.debug("...getAllDS()");
		List<OutsideDataSource> list = dsDao.getAllDS();
		sysLogService.createSysLog(LogType.QUERY, LogModule.DATASOURCE_CONFIG, "数据源列表查询", "1", "");
		return list;
	}
	
	@Override
	public OutsideDataSourceConfig getOsdcByDsId(String dsId) {
		return null;
	}

	@Override
	public DBConnectPoolParam getDbPoolByDsId(String dsId) {
		return dsDao.getDbPoolByDsId(dsId);
	}

	@Override
	public boolean updateDbPool(DBConnectPoolParam dbpp) {
		boolean flag = dsDao.updateDbPool(dbpp);
		if (flag) {
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.MODIFY, LogModule.DATASOURCE_CONFIG, "修改数据库连接池配置", flag?"1":"0", "");
		return flag;
	}

	@Override
	public void addOutsideDataSourceConfig(OutsideDataSourceConfig odsc) {
		
	}

	@Override
	public void updateOutsideDataSourceConfig(OutsideDataSourceConfig odsc) {
		
	}
	
	@Override
	public boolean testJqDBConnection(OutsideDataSource ods) {
		return false;
	}
	
	public List<String> getSchemas(String dsid){
		OutsideDataSource ds = dsDao.getDS(dsid);
		
		// Database type 1 has no schema query, so null is returned before any connection is taken.
		if (ds.getDbType()==1) return null;		
		// The connection is closed after the query; any exception, including the ServiceException
		// for an unsupported type, is logged and the method returns null.
		try (Connection conn = DBConnectPool.getInstance().getConnection(dsid)) {
			String sql = getQuerySchemasSql(ds.getDbType(),conn.getCatalog());
			ArrayList<HashMap<String, String>> rows = DBUtil.query(conn, sql);			
			List<String> schemas = new ArrayList<String>();			
			// No rows gives null rather than an empty list, the same result as the error case.
			if(rows.isEmpty()) return null;
			for(HashMap<String, String> row:rows){
				// Each query names its column owner, so rows {owner=A} and {owner=B} give the list
				// [A, B].
				schemas.add(row.get("owner"));
			}			
			return schemas;
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	public List<Table> getGrantTablesOrViews(String dsid,String owner){
		try {
			Connection conn = DBConnectPool.getInstance().getConnection(dsid);
			List<Table> tabs = DBUtil.getTablesAndViews(conn,DBUtil.ObjectTypes.all,owner);
			return tabs;
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Types 0 and 3 share a query on user_tab_privs, and type 2 reads information_schema.tables
	 * while leaving out the current catalog. Type 1 returns null, and any other value throws.
	 */
	private String getQuerySchemasSql(int dbType,String catalog) throws ServiceException{
		String sql = null;
		switch (dbType) {
		case 0:
		case 3:sql = "select owner from user_tab_privs group by owner";break;
		case 1:break;
		case 2:sql = "select distinct table_schema owner from information_schema.tables where table_schema!='information_schema' and table_schema!='"+catalog+"'";break;
		default:throw new ServiceException("不支持的数据库类型");
		}
		return sql;
	}
}
