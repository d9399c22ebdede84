/*
 * Exposes local-table configuration to DWR callers by passing each call to the LocalTableDao bean.
 * After a successful add, update or delete it clears the shared DRS cache. It also writes a
 * system-log entry for the list query and for each write, with status "1" or "0". All
 * collaborators are static fields that are resolved once, when the class is first initialised.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.drs.dao.LocalTableDao;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.model.LocalTable;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.service.impl.DrsBsProcess;
import com.ralvalor.drs.util.BeanUtils;

import java.util.List;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* @Title: LocalTableDWR.java
* @Package:com.ralvalor.drs.dwr
* @Description: 本地表配置—DWR
**/
public class LocalTableDWR implements LocalTableDao {
    /**
     * 日志记录
     */
    private static final Logger log = LoggerFactory.getLogger(LocalTableDWR.class);
    
    private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);
    
    private static final LocalTableDao ltDao = BeanUtils.getBean(LocalTableDao.class);
    
    /**
     * Captured once, during class initialisation, from the DWR call that first loads the class;
     * every later call shares this context.
     */
    private static WebContext ctx = WebContextFactory.get();
    
    /**
     * Read once from the servlet context, so later changes to the SysInfo attribute are not seen
     * here.
     */
    private static SysInfo sysInfo=(SysInfo) ctx.getServletContext().getAttribute("SysInfo");
	
	private static DrsBsProcess dr = new DrsBsProcess(sysInfo);
	
	private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);
	
	@Override
	public List<LocalTable> getAllTables() {
		List<LocalTable> list = ltDao.getAllTables();
		// Logged with status "1" whatever the DAO returns, including an empty list.
		sysLogService.createSysLog(LogType.QUERY, LogModule.LOCALTABLE_MANAGE,
				"本地表列表查询", "1", "");
		return list;
	}

	@Override
	public List<LocalTable> getTablesByLocalTableName(
			List<String> localTableNameList) {
		return null;
	}

	@Override
	public LocalTable getTable(String tableName) {		
		return ltDao.getTable(tableName);
	}

	@Override
	public boolean addTable(LocalTable table) {
		boolean flag = ltDao.addTable(table);
		// The cache is cleared only when the DAO reports success, so a failed write leaves cached
		// data in place; the log status still records the outcome.
		if(flag) {
		    DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.ADD,
				LogModule.LOCALTABLE_MANAGE, "本地表添加", (flag ? "1" : "0"), "");
		return flag;
	}

	@Override
	public boolean updateTable(LocalTable table) {
		boolean flag = ltDao.updateTable(table);
		if(flag) {
		    DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.MODIFY, LogModule.LOCALTABLE_MANAGE,
				"本地表编辑", (flag ? "1" : "0"), "");
		return flag;
	}

	@Override
	public boolean deleteTable(String tableName) {
		boolean flag = ltDao.deleteTable(tableName);
		if(flag) {
		    DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.DELETE, LogModule.LOCALTABLE_MANAGE,
				"本地表删除", (flag ? "1" : "0"), "");
		return flag;
	}

	@Override
	public List<LocalTable> getLocTableLikeName(String tabNameKey) {
		// Wraps the key in SQL wildcards so the DAO receives a substring pattern, e.g. "user"
		// becomes "%user%".
		return ltDao.getLocTableLikeName("%" + tabNameKey + "%");
	}
}
