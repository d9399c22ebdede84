/*
 * Gives DWR callers access to external data objects through the OutsideTableDao bean: queries,
 * importing a table or view structure from a data source, editing, mapping to local tables,
 * generating a local table and Excel mapping import. Each write clears the shared DRS cache when
 * it succeeds and is logged with a status and message. The way success is detected differs by
 * return type: boolean results are used directly, importOutDataStructure compares against a fixed
 * failure text, the other String methods treat null as success, and impMapFromExcel checks the
 * ServerResponse status code.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.drs.common.ResponseCode;
import com.ralvalor.drs.common.ServerResponse;
import com.ralvalor.drs.dao.OutsideTableDao;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.BeanUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.directwebremoting.io.FileTransfer;

/**
* @Title: OutsideTableDWR.java
* @Package:com.ralvalor.drs.dwr
* @Description: 外部数据对象DWR
**/
public class OutsideTableDWR implements OutsideTableDao{
	
	private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils
			.getBean(DrsCacheService.class);

	private static final OutsideTableDao otDao = BeanUtils.getBean(OutsideTableDao.class);
	
	private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);

	@Override
	public List<OutsideTable> getOutsideTableByIds(List<String> outTableIds) {
		return null;
	}

	@Override
	public List<OutsideTable> getOutsideTable(String outTableId) {
		// Passes the call through with no log entry, as getOutTables does.
		return otDao.getOutsideTable(outTableId);
	}

	@Override
	public List<OutsideTable> getOutTables() {
		return otDao.getOutTables();
	}
	
	@Override
	public List<OutsideTable> getOutTablesForDsid(String dsid) {
		// The list query is logged as successful once the DAO returns.
		List<OutsideTable> list = otDao.getOutTablesForDsid(dsid);
		sysLogService.createSysLog(LogType.QUERY, LogModule.OUTSIDETABLE_MANAGE,
				"查询外部数据对象列表", "1", "");
		return list;
	}

	@Override
	public String importOutDataStructure(String dsid, String tableOrViewName,
			String owner) {
		String result = otDao.importOutDataStructure(dsid, tableOrViewName, owner);
		// Any result other than the failure text counts as success, so the returned message can be
		// any other informational text.
		if(!"导入失败".equals(result)) {
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		boolean flag = "导入失败".equals(result) ? false : true;
		sysLogService.createSysLog(LogType.BUSINESS, LogModule.IMPORT_LOCALTABLE,
	            "导入到外部表及字段", flag ? "1" : "0", result);
		return result;
	}

	@Override
	public String addOutsideTable(OutsideTable outTable) {
		String result = otDao.addOutsideTable(outTable);
		// A null result means success; any non-null text is the error message, and it is returned
		// to the caller and logged.
		if(result == null) {
		    DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.ADD, LogModule.OUTSIDETABLE_MANAGE,
				"添加外部数据对象", StringUtils.isEmpty(result) ? "1" : "0", result);
		return result;
	}

	@Override
	public boolean updateOutsideTable(OutsideTable outTable) {
		boolean flag = otDao.updateOutsideTable(outTable);
		if(flag) {
		    DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.MODIFY, LogModule.OUTSIDETABLE_MANAGE,
				"编辑外部数据对象", flag ? "1" : "0", "");
		return flag;
	}

	@Override
	public boolean deleteOutsideTable(String outTableID) {
		boolean flag = otDao.deleteOutsideTable(outTableID);
		if(flag) {
		    DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.DELETE, LogModule.OUTSIDETABLE_MANAGE,
				"删除外部数据对象", flag ? "1" : "0", "");
		return flag;
	}

	@Override
	public String importMap(String dsid, String tableOrViewName, String localTableName, String owner) {
		String result = otDao.importMap(dsid, tableOrViewName, localTableName, owner);
		// Uses the same convention as addOutsideTable: null is success and other text is the
		// error, which is logged under the import module.
		if(result == null) {
		    DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.BUSINESS, LogModule.IMPORT_LOCALTABLE,
	            "导入并生成映射关系", StringUtils.isEmpty(result) ? "1" : "0", result);
		return result;
	}

	@Override
	public String createLocalImitatorTable(String outTableID) {
		String result = otDao.createLocalImitatorTable(outTableID);
		// Uses the same null-means-success convention; the cache is cleared so the newly generated
		// local table is picked up.
		if(result == null) {
		    DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.ADD, LogModule.OUTSIDETABLE_MANAGE,
				"生成本地表", StringUtils.isEmpty(result) ? "1" : "0", result);
		return result;
	}

	@Override
	public ServerResponse impMapFromExcel(String dsid, FileTransfer excel) {
		ServerResponse serverResponse = otDao.impMapFromExcel(dsid, excel);
		// Success means the response status equals the SUCCESS code. That status and message go
		// unchanged to the log and back to the caller.
		if(ResponseCode.SUCCESS.getCode().equals(serverResponse.getStatus())) {
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.BUSINESS, LogModule.IMPORT_LOCALTABLE,
	            "导入并生成映射关系", serverResponse.getStatus(), serverResponse.getMsg());
		return serverResponse;
	}
}
