/*
 * Gives DWR callers access to external-table columns through the OutsideColumnDao bean. Reads pass
 * straight through. Each write clears the shared DRS cache when it succeeds and is logged with a
 * status and the DAO's message. Add and delete count any result other than their fixed failure
 * text as success; update counts a null result as success.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.drs.cache.FieldsMapCache;
import com.ralvalor.drs.dao.OutsideColumnDao;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.BeanUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
* @Title: OutsideColumnDWR.java
* @Package:com.ralvalor.drs.dwr
* @Description: 外部数据字段DWR
**/
public class OutsideColumnDWR implements OutsideColumnDao {
	
	private static final OutsideColumnDao ocDao = BeanUtils.getBean(OutsideColumnDao.class);
	
	private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);
	
	private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);

	@Override
	public List<OutsideTableColumn> getAllColumns(String tableId) {
		List<OutsideTableColumn> list = ocDao.getAllColumns(tableId);
		sysLogService.createSysLog(LogType.QUERY, LogModule.OUTSIDETABLE_MANAGE,
				"查询外部字段列表", "1", "");
		return list;
	}

	@Override
	public List<OutsideTableColumn> getNeedColumns(String tableId) {
		return null;
	}

	@Override
	public String add(OutsideTableColumn column) {
		String result = ocDao.add(column);
		//添加失败则不需要清理缓存
		if(!"保存失败".equals(result)) {
		    DRS_CACHE_SERVICE.clearDrsCache();
		}
        // The same failure-text check sets the log status, and the DAO's text is logged as the
        // message.
        boolean flag = "保存失败".equals(result) ? false : true;
		sysLogService.createSysLog(LogType.ADD, LogModule.OUTSIDETABLE_MANAGE,
				"添加外部字段", flag ? "1" : "0", result);
		return result;
	}

	@Override
	public String update(OutsideTableColumn column) {
		String result = ocDao.update(column);
		//更新失败则不需要清除缓存
        if(result == null) {
            // The column cache is updated with the edited column before the DRS cache is cleared.
            FieldsMapCache.updateOutColumn(column);
            DRS_CACHE_SERVICE.clearDrsCache();
        }
        
        sysLogService.createSysLog(LogType.MODIFY, LogModule.OUTSIDETABLE_MANAGE,
				"编辑外部字段", StringUtils.isEmpty(result) ? "1" : "0", result);
        
		return result;
	}

	@Override
	public String deleteColumn(long id) {
	    String result = ocDao.deleteColumn(id);
        if(!"删除失败".equals(result)) {
            DRS_CACHE_SERVICE.clearDrsCache();
        }
        // Works like add, except that the failure text is the delete-specific string.
        boolean flag = "删除失败".equals(result) ? false : true;
		sysLogService.createSysLog(LogType.DELETE, LogModule.OUTSIDETABLE_MANAGE,
				"删除外部字段", flag ? "1" : "0", result);
		return result;
	}
	
	@Override
	public OutsideTableColumn get(String outTableID, String outFieldName) {
		return ocDao.get(outTableID, outFieldName);
	}
}
