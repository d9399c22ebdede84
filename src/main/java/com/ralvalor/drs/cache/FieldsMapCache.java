/*
 * Supplies local-to-outside field mappings and caches outside column metadata. `getFieldsMap` asks
 * `DrsCacheService` on every call and keeps nothing locally. `getOutColumn` fills the static
 * `outFields` map from the column DAO on first use, and `updateOutColumn` overwrites an entry.
 * Both are synchronized on the class and use lowercased keys.
 */
package com.ralvalor.drs.cache;

import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.FieldMapping;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.util.BeanUtils;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 字段映射固定缓存类
 * 
 */
public class FieldsMapCache {

	private static final Logger log = LoggerFactory.getLogger(FieldsMapCache.class);
	/**
	 * Resolved once when the class initialises, so the Spring context must be available before
	 * first use.
	 */
	private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);

	// 缓存本地所有字段对应的外部字段map：外部对象，（map0，本地字段，外部字段；map1，外部字段，外部对象字段）
	private static HashMap<String, HashMap<String, HashMap<String, String>>> allMaps = new HashMap<String, HashMap<String, HashMap<String, String>>>();
	// 保存外部字段属性
	private static HashMap<String, HashMap<String, OutsideTableColumn>> outFields = new HashMap<String, HashMap<String, OutsideTableColumn>>();

	/**
	 * Returns the live map; reads through it are outside the class lock.
	 */
	public static HashMap<String, HashMap<String, OutsideTableColumn>> getOutFields() {
		return outFields;
	}

	/**
	 * 获取本地表与外部表字段映射关系（本地字段 -> 外部字段），类型为0时本地字段转小写
	 * 
	 * @param localTable
	 * @param outTableId
	 * @param dataObjectType
	 * @return
	 */
	public static HashMap<String, String> getFieldsMap(String localTable, String outTableId, int dataObjectType) {
		if (log.isDebugEnabled()) {
			log.debug("进入getFieldsMap()");
		}
		localTable = localTable.toLowerCase();
		outTableId = outTableId.toLowerCase();

		HashMap<String, String> fieldMaps = new HashMap<String, String>();
		if (log.isDebugEnabled()) {
			log.debug("读取一次数据库，获取当前对应外部表映射字段");
		}
		List<FieldMapping> list = DRS_CACHE_SERVICE.getFieldMappingEx(localTable, outTableId);
		if (list != null && !list.isEmpty()) {
			// 本地字段，外部字段
			for (FieldMapping map : list) {

				// For type 0, local field names are lowercased, so "Name" and "NAME" collapse into
				// one key and the later mapping wins.
				if (dataObjectType == 0) {
					fieldMaps.put(map.getLocalField().toLowerCase(), map.getOutField());
				} else {
					fieldMaps.put(map.getLocalField(), map.getOutField());

				}

			}

		}

		return fieldMaps;
	}

	/**
	 * 获得外部字段的相关属性
	 * 
	 * @param outTableID
	 * @param outFieldName
	 * @return
	 */
	public static synchronized OutsideTableColumn getOutColumn(String outTableID, String outFieldName) {
		outTableID = outTableID.toLowerCase();
		outFieldName = outFieldName.toLowerCase();
		HashMap<String, OutsideTableColumn> fields = outFields.get(outTableID);
		if (fields == null) {
			fields = new HashMap<String, OutsideTableColumn>();
			outFields.put(outTableID, fields);
		}

		OutsideTableColumn otc = fields.get(outFieldName);
		if (otc == null) {
			// A null from the DAO is stored as a null value, which `get` cannot tell apart from
			// absence, so such misses are queried again each time.
			otc = DaoService.getOutColumnDao().get(outTableID, outFieldName);
			fields.put(outFieldName, otc);
		}
		return otc;
	}

	/**
	 * 更新缓存的外部字段
	 * 
	 * @param newOtc
	 */
	public static synchronized void updateOutColumn(OutsideTableColumn newOtc) {
		if (log.isDebugEnabled()) {
			log.debug("更新缓存的外部字段");
		}
		// Keyed by the lowercased object id and English field name. The update shows up in
		// `getOutColumn` only when its arguments lowercase to these same values.
		HashMap<String, OutsideTableColumn> fields = outFields.get(newOtc.getOutDataObjectId().toLowerCase());
		if (fields == null) {
			fields = new HashMap<String, OutsideTableColumn>();
			outFields.put(newOtc.getOutDataObjectId().toLowerCase(), fields);
		}
		fields.put(newOtc.getFieldEnName().toLowerCase(), newOtc);
	}
}
