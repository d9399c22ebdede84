/*
 * Forwards field-mapping calls to the FieldMappingDao bean, and clears the shared DRS cache after
 * each successful add, batch add, edit or delete. Those writes and the mapping list query are
 * logged under FIELD_MAPPING_MANAGER. Looking up available outside data objects checks local
 * mappings first. When the system runs through an agent and nothing is found locally, it asks
 * DrsBsProcess instead and parses that text reply into OutsideTable entries.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.drs.dao.FieldMappingDao;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.model.FieldMapping;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.service.impl.DrsBsProcess;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.Const;

import java.util.List;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

/**
 * 映射字段服务实现(DirectWebRemoting)
 */
public class FieldMappingDWR  implements FieldMappingDao{
	/**
	 * Read once at class load from the DWR context of the loading thread, so SysInfo and the
	 * DrsBsProcess built from it stay fixed for the life of the class.
	 */
	private static WebContext ctx = WebContextFactory.get();
	private static SysInfo sysInfo = (SysInfo)ctx.getServletContext().getAttribute("SysInfo");
	private static DrsBsProcess dr = new DrsBsProcess(sysInfo);
	private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);
	private static final FieldMappingDao fmDao = BeanUtils.getBean(FieldMappingDao.class);
	private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);
	
	@Override
	public long addFieldMapping(FieldMapping map){
		long l = fmDao.addFieldMapping(map);
		// A return of 0 means nothing was added. The cache is then kept, and the log records
		// "0".
		if(l!=0) {
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.ADD, LogModule.FIELD_MAPPING_MANAGER, "添加映射字段", l!=0?"1":"0", "");
		return l;
	}
	
	@Override
	public boolean batchAddFieldMapping(FieldMapping[] maps){
		boolean flag = fmDao.batchAddFieldMapping(maps);
		if(flag) {
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.ADD, LogModule.FIELD_MAPPING_MANAGER, "批量添加映射字段", flag?"1":"0", "");
		return flag;
	}
	
	@Override
	public boolean delFieldMapping(long id){
		boolean flag = fmDao.delFieldMapping(id);
		if(flag) {
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.DELETE, LogModule.FIELD_MAPPING_MANAGER, "删除映射字段", flag?"1":"0", "");
		return flag;
	}
	
	@Override
	public boolean updateFieldMapping(FieldMapping map){
		boolean flag = fmDao.updateFieldMapping(map);
		if(flag) {
			DRS_CACHE_SERVICE.clearDrsCache();
		}
		sysLogService.createSysLog(LogType.MODIFY, LogModule.FIELD_MAPPING_MANAGER, "编辑映射字段", flag?"1":"0", "");
		return flag;
	}
	
	@Override
	public FieldMapping getFieldMap(String localTable,String localField){
		return fmDao.getFieldMap(localTable,localField); 
	}
	
	@Override
	public List<FieldMapping> getFieldMapping(String localTable,String outTableId){
		// The listing is logged with result "1" whenever the DAO returns without throwing.
		List<FieldMapping> result = fmDao.getFieldMapping(localTable,outTableId);
		sysLogService.createSysLog(LogType.QUERY, LogModule.FIELD_MAPPING_MANAGER, "查询映射字段列表", "1", "");
		return result;
	}
	
	@Override
	public List<FieldMapping> getFieldMappingEx(String localTable,String outTableId){
		return null;
	}
	
	@Override
	public List<OutsideTable> getAvailableOutDS(String localTable){
		// Without a proxy agent only the local DAO is consulted, and its list is returned as is.
		if(sysInfo.getAgent()==Const.AGENT_NOT_PROXY){
			return fmDao.getAvailableOutDS(localTable);
		}else{
			//先本地查找
			List<OutsideTable> outTables = fmDao.getAvailableOutDS(localTable);
			if(!outTables.isEmpty()) return outTables;
			//再远程查找
			String allOds = dr.getDS(localTable);
			if(allOds==null || allOds.startsWith("-1")) return outTables;
			// For example, "7#T1&9#T2" splits into "7#T1" and "9#T2", which adds entries with id 7
			// and name T1 and with id 9 and name T2 to the list the DAO returned.
			String[] arr = allOds.split("\\&");
			for(String str:arr){
				OutsideTable ot = new OutsideTable();
				String[] ds = str.split("#");
				ot.setId(ds[0]);			
				ot.setOutDataObjectName(ds[1]);
				outTables.add(ot);
			}
			return outTables;
		}
	}
	
	@Override
	public List<OutsideTable> getOutsideTable(String localTable){
		return fmDao.getOutsideTable(localTable);
	}
}
