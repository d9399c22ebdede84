/*
 * Remote entry points for maintaining shared code tables and their items. Each method makes
 * exactly one DAO call and then one audit log call, and returns the DAO result unchanged. A failed
 * write therefore reaches the caller only as false, or as the import's result string.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.drs.dao.DictManageDao;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.model.GydmItem;
import com.ralvalor.drs.model.GydmTable;
import com.ralvalor.drs.util.BeanUtils;

import java.util.List;

import org.directwebremoting.io.FileTransfer;

/**
 * 公用代码管理实现类(DirectWebRemoting)
 */
public class DictManageDWR{
	/**
	 * Every method delegates to the DAO bean and then writes an audit log entry under GYDM_MANAGE.
	 */
	private static final DictManageDao dmd = BeanUtils.getBean(DictManageDao.class);
	/**
	 * Looked up once at class load, like the DAO, so both beans must be registered before any
	 * remote call first loads this class.
	 */
	private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);
	
	public List<GydmTable> getAllGydmTable(){
		List<GydmTable> list = dmd.getAllGydmTable();
		// Queries log status "1" without checking the result, so an empty or null list is still
		// recorded as a successful query.
		sysLogService.createSysLog(LogType.QUERY, LogModule.GYDM_MANAGE, "公用代码列表查询", "1", "");
		return list;
	}
	
	public List<GydmItem> getAllGydmItemByTableId(String id){
		List<GydmItem> list = dmd.getAllGydmItemByTableId(id);
		sysLogService.createSysLog(LogType.QUERY, LogModule.GYDM_MANAGE, "公用代码子项查询", "1", "");
		return list;
	}
	
	public boolean addGydmTable(GydmTable gt){
		boolean flag = dmd.addGydmTable(gt);
		// Write methods map the DAO's boolean to status "1" or "0" and leave the log detail empty.
		sysLogService.createSysLog(LogType.ADD, LogModule.GYDM_MANAGE, "公用代码添加", flag ? "1" : "0", "");
		return flag;
	}
	
	public boolean deleteGydmTable(String id){
		boolean flag = dmd.deleteGydmTable(id);
		sysLogService.createSysLog(LogType.DELETE, LogModule.GYDM_MANAGE, "公用代码删除", flag ? "1" : "0", "");
		return flag;
	}
	
	public boolean modifyGydmTable(GydmTable gt){
		boolean flag = dmd.modifyGydmTable(gt);
		sysLogService.createSysLog(LogType.MODIFY, LogModule.GYDM_MANAGE, "公用代码编辑", flag ? "1" : "0", "");
		return flag;
	}
	
	public boolean addGydmItem(GydmItem gi){
		boolean flag = dmd.addGydmItem(gi);
		sysLogService.createSysLog(LogType.ADD, LogModule.GYDM_MANAGE, "公用代码子项添加", flag ? "1" : "0", "");
		return flag;
	}
	
	public boolean deleteGydmItem(String id,String itemid){
		// Both ids are passed to the DAO together. The log entry does not record which item was
		// targeted.
		boolean flag = dmd.deleteGydmItem(id,itemid);
		sysLogService.createSysLog(LogType.DELETE, LogModule.GYDM_MANAGE, "公用代码子项删除", flag ? "1" : "0", "");
		return flag;
	}
	
	public boolean modifyGydmItem(GydmItem gi){
		boolean flag = dmd.modifyGydmItem(gi);
		sysLogService.createSysLog(LogType.MODIFY, LogModule.GYDM_MANAGE, "公用代码子项编辑", flag ? "1" : "0", "");
		return flag;
	}
	
	public String impGydmItemFromExcel(String id, FileTransfer is){
		// Only the result "00" is logged as success. The returned string is also stored as the log
		// detail, so error codes are kept.
		String str = dmd.impGydmItemFromExcel(id,is);		
		sysLogService.createSysLog(LogType.BUSINESS, LogModule.GYDM_MANAGE, "公用代码子项导入", "00".equals(str)?"1":"0", str);	
		return str;
	}
}
