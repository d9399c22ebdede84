/*
 * Forwards dynamic-class list, add, edit and delete calls to the DynamicClassDao bean from the
 * Spring context, and writes a CLASS_MANAGE system log entry after each one. Writes log "1" or "0"
 * from the DAO's boolean, while the list query logs "1" whenever the DAO call returns without
 * throwing.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.drs.dao.DynamicClassDao;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.model.DynamicClass;
import com.ralvalor.drs.util.BeanUtils;

import java.util.List;

/**
 * 动态类管理服务实现(DirectWebRemoting)
 */
public class DynamicClassDWR  implements DynamicClassDao{
	/**
	 * Fetched once when the class loads and shared by all instances; no cache is cleared after
	 * changes in this class.
	 */
	private static final DynamicClassDao dcDao = BeanUtils.getBean(DynamicClassDao.class);
	private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);
	
	@Override
	public List<DynamicClass> getDynamicClasses(){
		List<DynamicClass> list = dcDao.getDynamicClasses();
		sysLogService.createSysLog(LogType.QUERY, LogModule.CLASS_MANAGE, "列表查询", "1", "");
		return list;
	}
	
	@Override
	public boolean addDynamicClass(DynamicClass dc){
		boolean flag = dcDao.addDynamicClass(dc);
		sysLogService.createSysLog(LogType.ADD, LogModule.CLASS_MANAGE, "添加", flag?"1":"0", "");
		return flag;
	}
	
	@Override
	public boolean modifyDynamicClass(DynamicClass dc){
		boolean flag = dcDao.modifyDynamicClass(dc);
		sysLogService.createSysLog(LogType.MODIFY, LogModule.CLASS_MANAGE, "编辑", flag?"1":"0", "");
		return flag;
	}
	
	@Override
	public boolean delDynamicClass(Long id){
		boolean flag = dcDao.delDynamicClass(id);
		sysLogService.createSysLog(LogType.DELETE, LogModule.CLASS_MANAGE, "删除", flag?"1":"0", "");
		return flag;
	}
}
