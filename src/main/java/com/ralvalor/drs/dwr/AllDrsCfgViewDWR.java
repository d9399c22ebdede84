/*
 * Exposes two configuration lookups that pass straight through to AllDrsCfgViewDao; only the
 * lookup by configuration id also writes a query audit record.
 */
package com.ralvalor.drs.dwr;

import com.ralvalor.drs.dao.AllDrsCfgViewDao;
import com.ralvalor.drs.log.enums.LogModule;
import com.ralvalor.drs.log.enums.LogType;
import com.ralvalor.drs.log.service.SysLogService;
import com.ralvalor.drs.util.BeanUtils;

import java.util.List;

/**
 * 
 * 零碎的查询信息
 *
 */
public class AllDrsCfgViewDWR {
	
	private static final AllDrsCfgViewDao adc = BeanUtils.getBean(AllDrsCfgViewDao.class);
	
	private static final SysLogService sysLogService = BeanUtils.getBean(SysLogService.class);
	
	/**
	 * 根据配置id获取配置信息
	 * @param dsId
	 * @return
	 */
	public List<Object[]> getDsInfoByDsId(String dsId){
		List<Object[]> list = adc.getDsInfoByDsId(dsId);
		// The audit record is written after the query returns, so a failing query leaves no
		// record.
		sysLogService.createSysLog(LogType.QUERY, LogModule.FIELD_MAPPING_MANAGER, "\u67e5\u770b\u914d\u7f6e\u4fe1\u606f", "1", "");
		return list;
	}
	
	/**
	 * 获取表的字段信息
	 * @param localId
	 * @param outId
	 * @return
	 */
	public List<Object[]> getColumnInfo(String localId, String outId){
		return adc.getColumnInfo(localId, outId);
	}

}
