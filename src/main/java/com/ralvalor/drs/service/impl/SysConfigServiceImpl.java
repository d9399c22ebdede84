/*
 * Reads and updates system configuration records through named queries run by the injected
 * HibernateUtil. Single-result lookups return the first row of the query result, or null when it
 * is empty. The update method loads the record with getByCode, sets its value and saves it, so it
 * needs that lookup to find a row.
 */
package com.ralvalor.drs.service.impl;

import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.model.SystemConfig;
import com.ralvalor.drs.service.SysConfigService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SysConfigServiceImpl implements SysConfigService {

	@Autowired
	private HibernateUtil hu;

	@Override
	public SystemConfig getByCode(String code) {
		List<SystemConfig> list = this.hu.getBeansByNamedHql("hql_sysConfig_getByCode",new Object[] {code});
		if(CollectionUtils.isEmpty(list)){
			return null;
		}
		return list.get(0);
	}

	@Override
	public String getValueByCode(String code) {
		List<String> list = this.hu.getBeansByNamedHql("sql_sysConfig_getValueByCode",new Object[] {code});
		if(CollectionUtils.isEmpty(list)){
			return null;
		}
		return list.get(0);
	}
	
	@Override
	public List<SystemConfig> getListByCode(String code) {
		List<SystemConfig> list = this.hu.getBeansByNamedHql("hql_sysConfig_getListByCode",new Object[] {code});
		return list;
	}
	@Override
	public void updteValueByCode(String code,String value){
		// Precondition: a record with this code must exist, because getByCode returns null when
		// none is found.
		SystemConfig systemConfig = getByCode(code);
		systemConfig.setValue(value);
		hu.updateBean(systemConfig);
	}
}
