package com.ralvalor.drs.service;

import com.ralvalor.drs.model.SystemConfig;

import java.util.List;

public interface SysConfigService {
	/**
	 * 根据指定编码返回相关配置信息
	 * @param code
	 */
	SystemConfig getByCode(String code );
	
	/**
	 * 根据编码获取指定的值
	 * @param code
	 */
	String getValueByCode(String code);
	
	/**
	 * 根据父节点查询值
	 * @param pcode
	 */
	List<SystemConfig> getListByCode(String pcode);
	
	/**
	 * 根据编码更新相配置信息
	 * @param code 编码
	 * @param value 值
	 */
	void updteValueByCode(String code,String value);
}
