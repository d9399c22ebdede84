/*
 * Forwards local-table column list, add, edit and delete calls to the LocalColumnDao bean, and
 * clears the shared DRS cache whenever a change succeeds. Batch add, edit, delete and the list
 * query also write a LOCALTABLE_MANAGE system log entry. A single-column add and a single-column
 * lookup write none.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.drs.dao.LocalColumnDao;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.model.LocalTableColumn;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.BeanUtils;

import java.util.List;

/**
 * 本地表字段服务实现(DirectWebRemoting)
 */
public class LocalColumnDWR implements LocalColumnDao {
	/**
	 * All three beans are fetched from the Spring context when the class loads and are shared
	 * across instances.
	 */
	private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class); 
	private static final LocalColumnDao lcDao = BeanUtils.getBean(LocalColumnDao.class);
	private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);
	
	@Override
	public List<LocalTableColumn> getTableColumns(String localTableName){
		List<LocalTableColumn> list = lcDao.getTableColumns(localTableName);
		sysLogService.createSysLog(LogType.QUERY, LogModule.LOCALTABLE_MANAGE, "本地表字段列表查询", "1", "");
		return list;
	}

	@Override
	public boolean addColumn(LocalTableColumn column) {
		// The cache is cleared only when the DAO reports success, so a failed add leaves cached
		// data in place.
		boolean flag = lcDao.addColumn(column);
		if(flag) {
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		return flag;
	}

	@Override
	public boolean addColumns(LocalTableColumn[] columns) {
		// The whole array goes to the DAO in one call, so one boolean and one log entry cover the
		// batch.
		boolean flag = lcDao.addColumns(columns);
		if(flag) {
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.ADD, LogModule.LOCALTABLE_MANAGE, "批量添加本地表字段", flag?"1":"0", "");
		return flag;
	}

	@Override
	public boolean updateColumn(LocalTableColumn column) {
		boolean flag = lcDao.updateColumn(column);
		if(flag) {
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.MODIFY, LogModule.LOCALTABLE_MANAGE, "本地表字段编辑", flag?"1":"0", "");
		return flag;
	}

	@Override
	public boolean delColumn(LocalTableColumn column) {
		boolean flag = lcDao.delColumn(column);
		if(flag) {
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.DELETE, LogModule.LOCALTABLE_MANAGE, "本地表字段删除", flag?"1":"0", "");
		return flag;
	}

	@Override
	public LocalTableColumn getLocalColumn(String localTableName, String localColumnName) {
		return lcDao.getLocalColumn(localTableName, localColumnName);
	}	
}
