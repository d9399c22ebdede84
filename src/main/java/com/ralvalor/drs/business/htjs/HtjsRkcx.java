/*
 * Looks up one person's basic record by citizen ID through an external web service and stores it
 * as the sheet's query result. process runs OrganizeSql before reading the sheet's translated
 * where clause, then takes the service URL and credentials from the current table's outside data
 * source and passes the table owner as the first service argument. fatchQueryResult parses the
 * returned JSON, throws on a non-success tag, and keeps only the first record.
 */
package com.ralvalor.drs.business.htjs;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 【航天金穗-人口信息接口】国民基本信息查询
 * 根据公民身份号码通过接口查询国民基本信息
 * 
 * */

public class HtjsRkcx implements WorkFlow {
	private static final Logger log = LoggerFactory.getLogger(HtjsRkcx.class);
	
	public void process(WorkSheet sheet) throws ServiceException {
		new OrganizeSql().process(sheet);
		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
		String url = "";
		url = ods.getUrl();
		
		LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(sheet.getTranslateWhereSql());
		// If the condition has no gmsfhm entry, null is passed on as the ID.
		String sfzh = maps.get("gmsfhm");
		log.debug("查询的身份证号是"+sfzh);
		String jsonContent = HtjsRkxx.getInstance(url).cxGmjbxx(sheet.getCurrOutTable().getOwner(), sfzh, ods.getUsername(),ods.getPassword());
		log.debug("查询返回的json串为"+jsonContent);
		fatchQueryResult(sheet, jsonContent);
	}
	
	/**
	 * 获取查询结果
	 * jsonContent格式：
	 { 
 		tag:1 表示成功 0表示失败, 成功时error_msg 为空 
		error_msg: '错误信息', 
		jbxx_data:[ 
			{xm:'',xb:'',mz:'',gmsfhm:''} 
		] 
	} 
	 * @param sheet
	 * @param jsonContent
	 * @throws ServiceException
	 */
	@SuppressWarnings("unchecked")
	private void fatchQueryResult(WorkSheet sheet, String jsonContent) throws ServiceException {
		List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		JSONObject jsonObject = JSONObject.fromObject(jsonContent); 
		int tag = HelpFunction.getInt(jsonObject.get("tag").toString(), 1);
		String errorMsg = jsonObject.get("error_msg").toString();
		if( tag!=1 ) {
			log.error(errorMsg);
			throw new ServiceException("查询航天金穗人口信息接口失败："+errorMsg);
		}
		
		JSONArray jsonArray = (JSONArray)jsonObject.get("jbxx_data");
		if (jsonArray!=null && jsonArray.size()>0) {
			// The row total is one even when the array holds several records, since only element 0
			// is read.
			sheet.setRowTotal(1L);
			JSONObject jbxxResult = JSONObject.fromObject(jsonArray.get(0)); 
			
			Iterator<String> keys = jbxxResult.keys();
			HashMap<String,String> map = new HashMap<String, String>();
			String key = null;
			while ( keys.hasNext()) {
				key = keys.next();
				// Keys are lower-cased and every value is stored as its string form.
				map.put(key.toLowerCase(), jbxxResult.get(key).toString());
			}
			maps.add(map);
		}
		// With a missing or empty jbxx_data an empty list is stored and the row total is left
		// unset.
		sheet.setQueryResult(maps);
	}
}
