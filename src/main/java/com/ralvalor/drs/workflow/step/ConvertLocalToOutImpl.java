/*
 * Translates the local table and field names of a work sheet into the field names of its outside
 * table. For a query it reads the cached field map for the local table, outside table id and data
 * object type. It fills the sheet's local-to-outside and outside-to-local maps, and expands "*"
 * into every mapped local field. For any other operation it walks each table and row of the
 * sheet's IDU parameters, attaches the matching outside column to each column and drops unmatched
 * ones. An absent or empty field map stops the step with a 91001 ServiceException.
 */
package com.ralvalor.drs.workflow.step;

import com.alibaba.fastjson.JSON;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.cache.FieldsMapCache;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.DrsCacheService;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将本地表及字段翻译为外部表及字段
 *
 */
public class ConvertLocalToOutImpl implements WorkFlow {
	private static final Logger log = LoggerFactory.getLogger(ConvertLocalToOutImpl.class);

	/**
	 * Looked up once when the class is initialised, so the bean must be obtainable by the time
	 * this step is first loaded.
	 */
	private static final DrsCacheService DRS_CACHE_SERVICE = BeanUtils.getBean(DrsCacheService.class);

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		if (log.isDebugEnabled()) {
			log.debug("ConvertLocalToOut[将本地表及字段翻译为外部表及字段]process>>>");
		}
		// Only queries take this branch; every other operation type is handled by processIDUP.
		if (sheet.getDoType() == DataOperateType.query) {
			if (log.isDebugEnabled()) {
				log.debug("ConvertLocalToOut[将本地表及字段翻译为外部表及字段]查询>>>");
			}
			QueryRequest queryRequest = sheet.getQueryParameters();
			if (log.isDebugEnabled()) {
				log.debug("ConvertLocalToOut[将本地表及字段翻译为外部表及字段]QueryRequest:【{}】", JSON.toJSONString(queryRequest));
			}
			int dataObjectType = sheet.getCurrOutTable().getDataObjectType();

			if (log.isDebugEnabled()) {
				log.debug("ConvertLocalToOut[将本地表及字段翻译为外部表及字段]dataObjectType:【{}】", dataObjectType);
			}

			// Keys are local field names and values are outside field names; a value may join
			// several outside names with "+".
			HashMap<String, String> maps = FieldsMapCache.getFieldsMap(queryRequest.getLocalTable(), 
					sheet.getCurrOutTable().getId(), dataObjectType);

			if(maps == null || maps.isEmpty()) {
				log.error(String.format("[91001]: 本地表【%s】未绑定任何外部字段", queryRequest.getLocalTable()));
				throw new ServiceException(String.format("[91001]: 本地表【%s】未绑定任何外部字段", queryRequest.getLocalTable()));
			}

			LinkedHashMap<String, String> localToOutMap = sheet.getLocalOutMapFields();
			LinkedHashMap<String, String> outToLocalMap = sheet.getOutLocalMapFields();

			// "*" is replaced by the joined list of all mapped local fields, so later steps see an
			// explicit field list. Every key enters localToOutMap even with an empty value, but
			// only non-empty values get a reverse entry.
			if ("*".equals(queryRequest.getLocalFields())) {
				if (log.isDebugEnabled()) {
					log.debug("查询全部字段");
				}
				String localFields = HelpFunction.arrToString(maps.keySet().toArray(new String[0]));
				queryRequest.setLocalFields(localFields);
				Iterator<Map.Entry<String, String>> it = maps.entrySet().iterator();
				Map.Entry<String, String> entry = null;
				while(it.hasNext()) {
					entry = it.next();

					localToOutMap.put(entry.getKey(), entry.getValue());

					if(HelpFunction.isEmpty(entry.getValue())) {
						if(log.isWarnEnabled()) {
							log.warn("本地字段【{}】没有配置外部字段", entry.getKey());
						}
					} else {
						setOut2Local(entry.getKey(), entry.getValue(), outToLocalMap);
					}
				}
			} else {
				if(log.isDebugEnabled()) {
					log.debug("查询部分字段【{}】", queryRequest.getLocalFields());
				}
				// Names are split on commas as given. Each keeps its requested spelling as the key
				// in localToOutMap, even when the lookup returned null.
				String[] localFields = queryRequest.getLocalFields().split(",");
				String outField = null;
				for(String localField : localFields) {
					// 类型0的映射以小写本地字段为键(FieldsMapCache)，与录入时一样按小写匹配
					outField = maps.get(dataObjectType == 0 ? localField.toLowerCase() : localField);
					localToOutMap.put(localField, outField);

					// An unmapped field is only logged; the query goes on with a null or empty
					// outside field for it.
					if(HelpFunction.isEmpty(outField)) {
						if(log.isWarnEnabled()) {
							log.warn("本地字段【{}】没有配置外部字段", localField);
						}
					} else {
						setOut2Local(localField, outField, outToLocalMap);
					}
				}
			}

			if (log.isDebugEnabled()) {
				log.debug("ConvertLocalToOut[将本地表及字段翻译为外部表及字段]查询<<<");
			}
		} else {
			processIDUP(sheet);
		}

		if (log.isDebugEnabled()) {
			log.debug("ConvertLocalToOut[将本地表及字段翻译为外部表及字段]process<<<");
		}
	}

	/**
	 * Unlike the query path, a column whose name is not in the map fails the whole call with
	 * 40004. A column whose outside column cannot be resolved is silently removed from its row.
	 */
	private void processIDUP(WorkSheet sheet) throws ServiceException {
		IDUParameters idup = sheet.getIdup();
		
		int dataObjectType = sheet.getCurrOutTable().getDataObjectType();
		
		for (Table table : idup.getTables()) {
			// 获得本地表对应的字段对应关系
			HashMap<String, String> maps = FieldsMapCache.getFieldsMap(table.getName(), 
					table.getOutTable().getId(), dataObjectType);
			
			if(maps == null || maps.isEmpty()) {
				log.error(String.format("[91001]: 本地表【%s】未绑定任何外部字段", table.getName()));
				throw new ServiceException(String.format("[91001]: 本地表【%s】未绑定任何外部字段", table.getName()));
			} else {
				// All tables share one sheet map, so a later table's entry overwrites an earlier
				// one with the same local name.
				sheet.getLocalOutMapFields().putAll(maps);
			}
			
			// table.getMaps() must be filled before the rows are read, because each column's
			// outside column is taken from it below.
			setLocalToOutFieldMaps(table, maps);

			for (Row row : table.getRows()) {
				List<Column> columns = new ArrayList<Column>();
				for (Column col : row.getColumns()) {
					String localField = col.getName().toLowerCase();
					try {
						// Type 0 matches in lower case; other types try the exact name first and
						// retry in lower case on a miss. For example, with type 1, "UserName"
						// against key "username" fails, is logged, then matches. For type 0 the
						// retry repeats the same name and throws again.
						if(dataObjectType != 0) { // 字段匹配不一样 包括大小写
							localField = col.getName();
						}
						checkLocalField(maps, localField);
					} catch (ServiceException e) { // 可能是字段匹配不同
						log.error(e.getMessage(), e);
						localField = col.getName().toLowerCase();
						checkLocalField(maps, localField);
					}
					
					// checkLocalField has confirmed the key exists, so null here means the stored
					// value itself is null.
					String outField = maps.get(localField);
					if (outField == null) {
						if (log.isWarnEnabled()) {
							log.warn("没有配置本地字段【{}】对应的映射字段", col.getName());
						}
						continue;
					}

					OutsideTableColumn outColumn = table.getMaps().get(localField);
					// Null when setLocalToOutFieldMaps found no outside column whose English name
					// matched the mapped value.
					if(outColumn == null) {
						if (log.isWarnEnabled()) {
							log.warn("未找到本地字段【{}】对应的外部字段【{}】", col.getName(), outField);
						}
						continue;
					}
					col.setOutColumn(outColumn);
					columns.add(col);
				}
				// The row's own list is refilled in place with the kept columns in their original
				// order, so dropped columns are gone for later steps.
				row.getColumns().clear();
				row.getColumns().addAll(columns);
			}
		}
	}

	/**
	 * For each mapping, scans the outside table's columns and keeps the first whose English name
	 * equals the mapped value, ignoring case. Mappings with no match get no entry in
	 * table.getMaps().
	 */
	private void setLocalToOutFieldMaps(Table table, HashMap<String, String> maps) {
		@SuppressWarnings("unchecked")
		List<OutsideTableColumn> outFields = DRS_CACHE_SERVICE.getAllColumns(table.getOutTable().getId());
		Iterator<Map.Entry<String, String>> it = maps.entrySet().iterator();
		Map.Entry<String, String> entry = null;
		while(it.hasNext()) {
			entry = it.next();

			for(OutsideTableColumn otc : outFields) {
				if(otc.getFieldEnName().equalsIgnoreCase(entry.getValue())) {
					table.getMaps().put(entry.getKey(), otc);
					break;
				}
			}
		}
	}

	private void setOut2Local(String localField, String outField, HashMap<String, String> outToLocalMap) {
		if(log.isDebugEnabled()) {
			log.debug("本地字段：{}，外部字段：{}", localField, outField);
		}
		// A value such as "first+last" is split, so both "first" and "last" map back to the same
		// local field. A later local field mapped to the same outside name overwrites the reverse
		// entry.
		if(outField.indexOf("+") > -1) {
			String[] manyOutFields = outField.split("\\+");
			for(String mof : manyOutFields) {
				outToLocalMap.put(mof, localField);
			}
		} else {
			outToLocalMap.put(outField, localField);
		}
	}

	private void checkLocalField(HashMap<String, String> maps, String localField)
			throws ServiceException {
		// Fails when the map is empty or lacks the exact key; matching is case-sensitive, so
		// callers pick the case before calling.
		if (HelpFunction.isEmpty(maps) || !maps.containsKey(localField)) {
			log.error(
					String.format("[40004]: 请求Body中，fields中字段[%s]不存在", localField));
			throw new ServiceException(String.format(
					"[40004]: 请求Body中，fields中字段[%s]不存在", localField));
		}
	}

}
