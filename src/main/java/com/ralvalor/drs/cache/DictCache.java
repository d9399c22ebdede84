/*
 * Translates a stored code into dictionary text by querying a dictionary table that is itself an
 * outside table. `getDictValue` finds that table and, when `/root/use_dict_cache` is 1, looks in a
 * per-dictionary map obtained from `getCacheDict`. On a miss, `getTranslateValue` builds a
 * `WorkSheet` via `getWorkSheet`, runs it through `DynamicInvokeProcessingClassImpl`, joins the
 * returned rows and stores the joined text. `dictItemValues` is static and shared: `getCacheDict`
 * is synchronized on the class, and each inner map is locked on itself for every read and write.
 * Whenever no text is found or an error occurs, the caller's input value comes back unchanged.
 */
package com.ralvalor.drs.cache;

import com.ralvalor.basecode.config.SysConfigInfo;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.step.DynamicInvokeProcessingClassImpl;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DictCache {
	private static final Logger log = LoggerFactory.getLogger(DictCache.class);
	private static final SysConfigInfo sysInfo = SysConfigInfo.getInstance();
	/**
	 * Matches text such as "C_1BM = '0101'" regardless of case and spacing around "=", so that
	 * shared code dictionaries can be split per unit.
	 */
	private static Pattern pattern = Pattern.compile("c_1bm\\s*=\\s*'\\d+'", Pattern.CASE_INSENSITIVE);
	// 缓存本地所有字典值：字典id，字典转换值（id-> text）
	private static HashMap<String, HashMap<String, String>> dictItemValues = new HashMap<String, HashMap<String, String>>();

	/**
	 * 获取
	 * 
	 * @return dictItemValues
	 */
	public static HashMap<String, HashMap<String, String>> getDictItemValues() {
		// Returns the live map itself, so callers using it directly bypass the locks used here.
		return dictItemValues;
	}

	/**
	 * 根据外部表字段获取字典的值，如果找不到还是返回输入值
	 * 
	 * @param otc
	 *            外部表字段对象
	 * @param condition
	 *            表关联条件
	 * @param value
	 *            查询到的字段值，如果没有字典对应值，则返回
	 * @return
	 */
	public static String getDictValue(OutsideTableColumn otc, String condition, String value) {
		log.debug("进入查询字典值...");

		// 查询字典表（属于外部表表范围）
		List<OutsideTable> list = DaoService.getOutTableDao().getOutsideTable(otc.getFromObjectId());
		if (list.isEmpty()) {
			log.error("没有找到外部对象【" + otc.getFromObjectId() + "】");
			// Both not-found cases return the input value untranslated.
			return value;
		}

		OutsideTable dictTable = list.get(0);
		if (dictTable == null) {
			log.error("没有找到【" + otc.getFromObjectId() + "】对应的外部数据对象");
			return value;
		}

		log.debug("找到字典源");

		HashMap<String, String> cacheDict = null;
		String dictValue = null;

		boolean useDictCache = XmlHelper.getValue(sysInfo.getDoc(), "/root/use_dict_cache", 1) == 1;
		if (useDictCache) {
			// 使用缓存字典
			log.debug("查询字典缓存");
			// When caching is off, `cacheDict` stays null, and `getTranslateValue` takes that as
			// "do not store".
			cacheDict = getCacheDict(dictTable, condition);
			// 拼装查询条件，同时避免条件不一致的问题
			String key = condition + otc.getColumnValue();
			// Inner maps are plain `HashMap`s shared across threads, so every access is locked on
			// the map.
			synchronized (cacheDict) {
				dictValue = cacheDict.get(key);
			}
			if (dictValue != null) {
				log.debug("从缓存中提取字段【" + otc.getFieldEnName() + "】对应的字典值：【" + dictValue + "】");
				return dictValue;
			}
		}

		return getTranslateValue(dictTable, otc, condition, value, cacheDict);
	}

	private static String getTranslateValue(OutsideTable dictTable, OutsideTableColumn otc, String condition, String value, HashMap<String, String> cacheDict) {
		// 组织查询参数
		WorkSheet sheet = getWorkSheet(dictTable, otc, condition);
		log.debug("字典翻译SQL= " + sheet.getTranslateQuerySql());

		// 执行查询
		WorkFlow queryDict = new DynamicInvokeProcessingClassImpl();
		StringBuilder dictValue = new StringBuilder();

		try {
			queryDict.process(sheet);

			// 处理查询结果
			if (sheet.getQueryResultList() != null && !sheet.getQueryResultList().isEmpty()) {
				log.debug("找到字典值");
				String byChar = otc.getGetCodeByChar();

				// All returned rows, at most 10 given the page size, are concatenated in order.
				// The separator goes only between rows and only when it is non-empty and not "0"
				// or "1". For example, rows "A" and "B" with separator "," give "A,B"; with "0"
				// they give "AB".
				for (int x = 0; x < sheet.getQueryResultList().size(); x++) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> row = sheet.getQueryResultList().get(x);
					log.debug("外部字段名：" + otc.getFieldEnName().toLowerCase());
					// 查询返回的字段都是小写，而我们的字段名可以是大写，也可以取字段值去获取字典值，这种情况下是没有别名的
					String dv = row.get(otc.getFieldEnName().toLowerCase());
					// Falls back to the raw column expression as the row key for sources whose
					// query carries no alias.
					dv = (dv == null) ? row.get(otc.getColumnValue().toLowerCase()) : dv;
					// If neither key is present, `StringBuilder` appends the text "null".
					dictValue.append(dv);
					if (x < sheet.getQueryResultList().size() - 1 && !HelpFunction.isEmpty(byChar) && !"0".equals(byChar) && !"1".equals(byChar)) {
						dictValue.append(byChar);
					}
				}

				// Only non-empty results are stored, so a lookup that finds nothing queries again
				// next time.
				if (cacheDict != null) {
					// 扔进缓存
					synchronized (cacheDict) {
						cacheDict.put(condition + otc.getColumnValue(), dictValue.toString());
					}
				}

				return dictValue.toString();
			}
		} catch (Exception e) {
			// Errors are logged and swallowed; the caller receives the input value.
			log.error("查询字典时错误：" + e.getMessage());
		}

		return value;
	}

	/**
	 * 缓存字典，同一个字典，根据不同的单位id（c_1bm）返回不同的缓存结果列表
	 * 
	 * @param dictTable
	 * @param condition
	 * @return
	 */
	private static synchronized HashMap<String, String> getCacheDict(OutsideTable dictTable, String condition) {
		HashMap<String, String> cacheDict = new HashMap<String, String>();
		// 按字典id取缓存，没有则新建
		String dictID = dictTable.getId().toLowerCase();
		String catchDictID = null;

		// For t_gydm dictionaries the quoted unit code from the condition is stripped of quotes
		// and appended to the id, giving one map per unit. If the condition has no c_1bm term, the
		// method returns the fresh map from above without registering it, so anything cached in it
		// is lost after the call.
		if (dictID.indexOf("t_gydm") > -1) {

			Matcher mch = pattern.matcher(condition);// 匹配条件中的c_1bm
			if (mch.find()) {
				String[] tmp = condition.substring(mch.start(), mch.end()).split("=");
				String bid = HelpFunction.leftTrim(tmp[1], '\'');
				bid = HelpFunction.rightTrim(bid, '\'');

				catchDictID = dictID + bid;
				cacheDict = dictItemValues.get(catchDictID);
			}
		} else {
			catchDictID = dictTable.getId().toLowerCase();
			cacheDict = dictItemValues.get(catchDictID);

		}
		// Creates and registers a map the first time a dictionary id is seen.
		if (cacheDict == null) {
			cacheDict = new HashMap<String, String>();
			dictItemValues.put(catchDictID, cacheDict);
		}

		return cacheDict;
	}

	/**
	 * 组织翻译用数据结构，目前只针对单字段，多字段也只取其中一个作为字典翻译值获取依据
	 * 
	 * @param dictTable
	 * @param otc
	 * @param condition
	 * @return
	 */
	private static WorkSheet getWorkSheet(OutsideTable dictTable, OutsideTableColumn otc, String condition) {
		WorkSheet sheet = new WorkSheet();
		sheet.setCurrOutTable(dictTable);
		QueryRequest rp = new QueryRequest();
		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(dictTable.getOutdsId());

		// Other source types alias the column as the English field name, which `getTranslateValue`
		// then finds in lowercase.
		if (ods.getDsType() == 1) {
			// 数据源类型为1时查询字段不加别名
			rp.setLocalFields(otc.getColumnValue());
		} else {
			rp.setLocalFields(otc.getColumnValue() + " as " + otc.getFieldEnName());
		}

		rp.setLocalTable(dictTable.getOutDataObject());
		rp.setCondition(condition);
		rp.setPageSize(10);// 最多返回10行

		sheet.setQueryDict(true);
		sheet.setQueryParameters(rp);

		String table = null;
		if (HelpFunction.isEmpty(dictTable.getOwner())) {
			table = rp.getLocalTable();
		} else {
			table = dictTable.getOwner() + "." + dictTable.getOutDataObject();
		}

		// The condition text is placed verbatim after "where". For example, column "mc", field
		// "name", table "dict" and no owner give "select mc as name from dict where dm='01'".
		sheet.setTranslateQuerySql("select " + rp.getLocalFields() + " from " + table + " where " + condition);

		return sheet;
	}

}
