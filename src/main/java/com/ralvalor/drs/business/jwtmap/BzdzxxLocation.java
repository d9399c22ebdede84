/*
 * Answers a query against the standard address table t_pgis_bzdzxx over a pooled connection for
 * the current out data source. process builds the select list from the field mapping, turns the
 * request condition into outside column names plus parameter values, adds the out table's own
 * condition to both the where part and the full query, and then calls query. When the sheet
 * carries parameters, the first two are read as an x,y point: all rows with coordinates are
 * loaded, ordered by distance from that point and paged in memory. Otherwise the database pages
 * the translated SQL. A row total is counted first, except for dictionary queries.
 */
package com.ralvalor.drs.business.jwtmap;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.basecode.db.SqlUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.cache.FieldsMapCache;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.FieldMapping;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.DateTimeUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.wsclient.jg.SixInOne;

import java.sql.Connection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BzdzxxLocation implements WorkFlow
{
	private static final Logger log = LoggerFactory.getLogger(BzdzxxLocation.class);
	
	@Override
	public void process(WorkSheet sheet) throws ServiceException
	{
		log.debug("进入process()...");
		log.debug("查询数据库");
		
		StringBuilder querySql = new StringBuilder();
		
		querySql.append("select ");
		translateFields(sheet, querySql);
		querySql.append(" from ").append("t_pgis_bzdzxx").append(" ");
		
		if (!HelpFunction.isEmpty(sheet.getQueryParameters().getCondition()))
		{
			// With a condition, translateWhereSql stores both the translated where part and the
			// full query. Without one, only the select and from text is stored as the query.
			translateWhereSql(sheet, querySql);
		}
		else
		{
			// 翻译查询SQL条件
			sheet.setTranslateQuerySql(querySql.toString());
		}
		
		log.debug("待查询SQL=" + sheet.getTranslateQuerySql());
		
		// 追加外部表配置的条件
		sheet.setTranslateWhereSql(addOutTableCondition(sheet, "whereSql"));
		sheet.setTranslateQuerySql(addOutTableCondition(sheet, "querySql"));
		
		// 拼接翻译条件，执行语句替换后执行查询
		query(sheet);
	}
	
	private void query(WorkSheet sheet) throws ServiceException
	{
		log.debug("执行标准地址位置查询...");
		
		ArrayList<HashMap<String, String>> rows = null;
		Connection conn = null;
		
		try
		{
			// 调用查询方法
			conn = DBConnectPool.getInstance().getConnection(sheet.getCurrOutTable().getOutdsId());
			QueryRequest rp = sheet.getQueryParameters();
			
			//重组查询语句
			String newSql = "";
			
			// Dictionary queries skip the count and go straight to fetching rows.
			if(!sheet.isQueryDict())
			{
				String tableName = "";
				tableName = "t_pgis_bzdzxx";
				String sql = SqlUtils.getRowTotal(tableName, sheet.getTranslateWhereSql());
				System.out.println("打印查询的sql：" + sql);
				
				//有坐标参数时只统计有坐标的记录
				newSql = sheet.getqMaskParameters() == null ? sql : sql.split("where")[0];
				newSql = sheet.getqMaskParameters() == null ? newSql : newSql + " where zbwzx is not null and zbwzy is not null ";
				
				System.out.println("处理后的sql语句："+ newSql);
				// Fetches page 1 of size 1 and reads the column named total. An empty result
				// leaves the sheet's row total unchanged.
				rows = DBUtil.query(conn, false, newSql, null, null, 1, 1);
				if(!rows.isEmpty()){
					sheet.setRowTotal(HelpFunction.getLong(rows.get(0).get("total"), 0));
				}
				
				log.debug("记录总数：" + sheet.getRowTotal());
				
				// Returns early without setting a query result.
				if(sheet.getRowTotal() == 0)
				{
					return;  //不是字典库，查询为0不需要做处理，直接返回
				}
			}
			
			log.debug("开始整理查询的数据，找出一定范围内的标准地址");
			
			ArrayList<HashMap<String, String>> newRows = new ArrayList<>();
			
			if(sheet.getqMaskParameters() == null)
			{
				//此种情况下 没有带过来人员坐标，所以按正常进行查询
				log.debug("无参数查询！");
				
				// No coordinates: the database pages the translated query using the request's page
				// number and page size.
				rows = DBUtil.query(conn, sheet.getTranslateQuerySql(), sheet.getqMaskParameters(), sheet.getDateFormat(), rp.getPageNumber(), rp.getPageSize(), true);
			}
			else
			{
				// 将本地数据库查询的数据全部查询出来 然后处理
				int pSize = Integer.parseInt(String.valueOf(sheet.getRowTotal()));
				log.debug("pSize:" + pSize);
				
				//只查询有位置信息的记录
				newSql = sheet.getTranslateQuerySql().split("where")[0];
				newSql = newSql + " where zbwzx is not null and zbwzy is not null ";
				
				rows = DBUtil.query(conn, newSql, null, sheet.getDateFormat(), 1, pSize, true);
				
				//处理数据，找出一定范围内的标准地址
				newRows  = getNearbyBzdzxx(rows,sheet.getqMaskParameters(), rp.getPageNumber(), rp.getPageSize());
				
				rows = newRows;
			}
			
			log.debug("当前页记录数：" + rows.size());
		}
		catch(Exception e)
		{
			log.error("查询失败：" + e.getMessage());
			
			throw new ServiceException(e.getMessage());
		}
		finally
		{
			// The connection is closed in finally, including after the early return, and any close
			// error is ignored.
			if(conn != null)
			{
				try
				{
					conn.close();
				}
				catch(Exception e){}
				conn = null;
			}
		}
		
		log.debug("查询结束");
		
		sheet.setQueryResult(rows);
	}
	
	/**
	 * Takes the stored where part or full query and inserts the out table condition before the
	 * first "order by" (matched in any case), or appends it after a space when there is none. For
	 * example, "a=1 order by b" with "and c=2" becomes "a=1 and c=2 order by b". Null values count
	 * as empty, and an unknown type returns "".
	 */
	private String addOutTableCondition(WorkSheet sheet, String type)
	{
		String sql = "";
		String outTableCondition = sheet.getCurrOutTable().getCondition();
		outTableCondition = outTableCondition == null ? "" : outTableCondition;
		
		if("whereSql".equals(type))
		{
			String whereSql = sheet.getTranslateWhereSql();
			whereSql = whereSql == null ? "" : whereSql;
			int whereOrder = whereSql.toLowerCase().indexOf("order by");
			
			sql = whereOrder == -1 ? 
					whereSql + " " + outTableCondition :
						whereSql.substring(0, whereOrder) + outTableCondition + " " + whereSql.substring(whereOrder);
		}
		else if("querySql".equals(type))
		{
			String querySql = sheet.getTranslateQuerySql();
			querySql = querySql == null ? "" : querySql;
			int queryOrder = querySql.toLowerCase().indexOf("order by");
			
			sql = queryOrder == -1 ? 
					querySql + " " + outTableCondition :
						querySql.substring(0, queryOrder) + outTableCondition + " " + querySql.substring(queryOrder);
		}
		
		return sql;
	}
	
	/**
	 * params[0] and params[1] are cast to String and used as the reference x and y. Distances are
	 * keyed by jzdzbm, so rows sharing a code keep only the last distance. All such rows are
	 * returned together at that code's place, which can make a page longer than pageSize.
	 */
	private ArrayList<HashMap<String,String>> getNearbyBzdzxx(ArrayList<HashMap<String, String>> rows,Object[] params,int pageNum, int pageSize)
	{
		log.debug("进入getNearbyBzdzxx方法");
		
		ArrayList<HashMap<String, String>> returnRows = new ArrayList<>();
		
		
		String c_zbwzx = (String) params[0];
		String c_zbwzy = (String)  params[1];
		
		String str1 = c_zbwzx +"," + c_zbwzy;
		log.debug("str1:" + str1);
		
		int intCount = rows.size();
		
		HashMap<String,Double> distance = new HashMap<>();
		
		for(int i=0;i<intCount;i++)
		{
			String tempZbwx = rows.get(i).get("zbwzx");
			String tempZbwy = rows.get(i).get("zbwzy");
			
			String str2 = tempZbwx +"," + tempZbwy;
			
			
			double douDis = getDistance(str1,str2);
			
			String jzdzbm = rows.get(i).get("jzdzbm");
			distance.put(jzdzbm, douDis);
			
		}
		

		List<Map.Entry<String, Double>> list_Data = new ArrayList<Map.Entry<String, Double>>(distance.entrySet());
		
		/*
		 * 升序排序 
		 */
		Collections.sort(list_Data, new Comparator<Map.Entry<String, Double>>()
		{
			// Orders by ascending distance: a larger o1 returns 1, so the nearest codes come
			// first.
			public int compare(Map.Entry<String, Double> o1, Map.Entry<String, Double> o2)
			{
				if ((o2.getValue() - o1.getValue()) < 0)
					return 1;
				else if ((o2.getValue() - o1.getValue()) == 0)
					return 0;
				else
					return -1;
			}
		});
		
		
		// For example, page 2 of size 10 covers indexes 10 to 19, stopping at the end of the list.
		// A page number of 0 or less starts at 0.
		int start = Math.max(0, (pageNum - 1) * pageSize);
		for(int j=start;j<start + pageSize && j<list_Data.size();j++){
			String key = list_Data.get(j).getKey();
			for(int m=0;m<intCount;m++){
				String jzdzbm = rows.get(m).get("jzdzbm");
				if(jzdzbm.equals(key)){
					returnRows.add(rows.get(m));
				}
			}
			
		}
		
		return returnRows;
	}
	
	/**
	 * Reads each "x,y" string as longitude then latitude in degrees and uses a flat approximation.
	 * The longitude gap is scaled by the cosine of the mean latitude, both gaps are converted to
	 * metres on a sphere of radius R, and hypot gives the length. For example, (0,0) to (0,1)
	 * gives y = 1·π·6371229/180 ≈ 111199 m.
	 */
	private Double getDistance(String str1, String str2)
	{
		double PI = 3.141592653589793;// 这是pi
		double R = 6371229;// 这还是地球半径

		double longt1 = Double.parseDouble(str1.split(",")[0]);
		double lat1 = Double.parseDouble(str1.split(",")[1]);

		double longt2 = Double.parseDouble(str2.split(",")[0]);
		double lat2 = Double.parseDouble(str2.split(",")[1]);

		double x, y, distance;
		x = (longt2 - longt1) * PI * R * Math.cos(((lat1 + lat2) / 2) * PI / 180) / 180;
		y = (lat2 - lat1) * PI * R / 180;
		distance = Math.hypot(x, y);

		return distance;
	}
	
	/**
	 * Appends the comma-separated select list in the iteration order of the sheet's
	 * outside-to-local mapping. It also records date formats and which fields need translating
	 * later.
	 */
	private void translateFields(WorkSheet sheet, StringBuilder querySql) throws ServiceException
	{
		// 翻译同步查询SQL条件
		LinkedHashMap<String, String> outToLocalMaps = sheet.getOutLocalMapFields();
		Iterator<String> its = outToLocalMaps.keySet().iterator();
		String key = null;
		OutsideTableColumn otc = null;
		
		// 基于数据库方式查询的取值
		while(its.hasNext())
		{
			key = its.next();
			otc = FieldsMapCache.getOutColumn(sheet.getCurrOutTable().getId(), key);
			
			// Every mapped outside field needs a column config; a missing one stops the whole
			// query.
			if(otc == null)
			{
				String err = "未找到映射表中所配外部字段【" + key + "】的配置信息";
				log.error(err);
				throw new ServiceException(err);
			}
			
			String fieldType = otc.getFieldType().toLowerCase();
			
			// Date-like columns get a format keyed by their lower-case English name, with
			// yyyy-MM-dd as the default.
			if("date".equals(fieldType) || "time".equals(fieldType) || "timestamp".equals(fieldType))
			{
				sheet.getDateFormat().put(
						otc.getFieldEnName().toLowerCase(), 
						HelpFunction.isEmpty(otc.getFormat()) ? "yyyy-MM-dd" : otc.getFormat());
			}
			
			// Type 1 selects the raw column and marks it for code lookup. Type 2 selects the
			// configured expression with the key as its alias. Type 3 marks the field for
			// translation without selecting it. Any other type selects the column as it is.
			switch (otc.getCodeConvertType())
			{
				case 1:  // 从代码库中获取
					sheet.getTranslateOutFields().put(key, otc);
					querySql.append(key).append(",");
					break;
				case 2:  // 从Case表达式中获取
					querySql.append(otc.getColumnValue()).append(" " + key).append(",");
					break;
				case 3:  // 从配置的函数中获取
					sheet.getTranslateOutFields().put(key, otc);
					break;
				default: // 直接取外部
					querySql.append(key).append(",");
			}
		}
		
		querySql.deleteCharAt(querySql.length() - 1);
		
		log.debug("共有【" + sheet.getTranslateOutFields().size() + "】个外部字段需要翻译");
	}
	
	/**
	 * 查询条件转换
	 */
	private void translateWhereSql(WorkSheet sheet, StringBuilder querySql) throws ServiceException
	{
		String whereSql = sheet.getQueryParameters().getCondition();
		log.debug("转换前条件：" + whereSql);
		
		if(!SqlUtils.pWhereOrder.matcher(whereSql).find())//没有where
			querySql.append(" where ");
		
		// 从字段映射表中读取所有映射字段
		List<FieldMapping> mappingFields = DaoService.getFieldMappingDao().
				getFieldMapping(sheet.getQueryParameters().getLocalTable(), sheet.getCurrOutTable().getId());
		
		// Each local field, matched as a whole word in any case, becomes its outside name plus a
		// space. For example, with name→xm, "NAME='a'" becomes "xm ='a'".
		for(FieldMapping fm : mappingFields)
			whereSql = Pattern.compile("\\b" + fm.getLocalField() + "\\b", Pattern.CASE_INSENSITIVE).matcher(whereSql).replaceAll(fm.getOutField() + " ");
		
		log.debug("转换后条件：" + whereSql);
		// 调用措施提取字段
		String fields = getWhereFields(mappingFields, whereSql);
		log.debug("从查询条件中提取出来的字段：" + fields);
		
		if(HelpFunction.isEmpty(fields))
		{
			sheet.setTranslateWhereSql(whereSql);
			querySql.append(whereSql);
			sheet.setTranslateQuerySql(querySql.toString());
			
			// 条件中没有映射字段，直接使用转换后的条件
			return;
		}
		
		LinkedHashMap<String, ArrayList<String>> keyValues = null;
		
		 // 调用工具类函数抽取参数值
		try{
			// The fields are passed in the order they first appear in the condition, as returned
			// by getWhereFields.
			keyValues =  SqlUtil.fetchParameterWithQmarkReplace(whereSql, fields.split(","));
		}catch (Exception e) {
			log.error(e.getMessage());
			throw new ServiceException(e.getMessage());
		}
		
		log.debug("从查询条件中提取参数值完成");
		
		// The rewritten condition comes from the return_replace_sql entry, which is removed so
		// that only field values remain.
		whereSql = keyValues.remove("return_replace_sql").get(0);
		
		log.debug("keyValues.size()=" + keyValues.size());
		// 调用措施将参数值加到参数集中
		if(!keyValues.isEmpty())
		{
			// The sheet gets parameters only when values were extracted. Whether parameters are
			// present decides which branch query takes.
			fetchQueryParams(keyValues, sheet);
		}
		
		// 赋值
		sheet.setTranslateWhereSql(whereSql);
		querySql.append(whereSql);
		sheet.setTranslateQuerySql(querySql.toString());
	}
	
	/**
	 * Flattens the extracted values into one parameter array, in the map's field order and then
	 * each field's value order. Date, time and timestamp columns are parsed into dates. Other
	 * values drop their first character when the column's cut type is above 0 and the value starts
	 * with SixInOne.sfjc.
	 */
	private void fetchQueryParams(LinkedHashMap<String, ArrayList<String>> keyValues, WorkSheet sheet) throws ServiceException
	{
		log.debug("准备将参数值二次封装...");
		
		List<Object> pValues = new ArrayList<>();
		Iterator<Map.Entry<String, ArrayList<String>>> it = keyValues.entrySet().iterator();
		
		while(it.hasNext())
		{
			Map.Entry<String, ArrayList<String>> entry = it.next();
			log.debug("提取参数【" + entry.getKey() + "】的值");
			
			ArrayList<String> al = entry.getValue();
			
			for(String s : al)
			{
				OutsideTableColumn otc = DaoService.getOutColumnDao().get(sheet.getCurrOutTable().getId(), entry.getKey());
				String fieldType = otc.getFieldType().toLowerCase();
				
				Object pv = null;
				
				if("date".equals(fieldType) || "time".equals(fieldType) || "timestamp".equals(fieldType))
				{
					try
					{
						pv = DateTimeUtil.getDate(s);
					}
					catch(ParseException e)
					{
						throw new ServiceException("解析日期异常：" + e.getMessage());
					}
				}
				else
				{
					int cutType = otc.getCutType();
					
					if(cutType > 0 && s.startsWith(SixInOne.sfjc))
						pv = s.substring(1);
					else
						pv = s;
				}
				
				pValues.add(pv);
			}
		}
		
		Object[] params = pValues.toArray();
		
		sheet.setqMaskParameters(params);
		log.debug("参数值二次封装...结束");
	}
	
	/**
	 * 按出现顺序提取条件中包含的映射字段
	 */
	private String getWhereFields(List<FieldMapping> mappingFields, String whereSql)
	{
		StringBuilder fields = new StringBuilder();
		Matcher mch = null;
		LinkedHashMap<Integer, String> fieldByPosition = new LinkedHashMap<>();
		
		for(FieldMapping fm : mappingFields)
		{
			mch = Pattern.compile("\\b" + fm.getOutField() + "\\b", Pattern.CASE_INSENSITIVE).matcher(whereSql);
			// Only the first whole-word, case-insensitive match of each outside field counts
			// toward its position.
			if(mch.find())
				fieldByPosition.put(mch.start(), fm.getOutField());
		}
		
		Set<Integer> set = fieldByPosition.keySet();
		Integer[] idxes = set.toArray(new Integer[0]);
		// The positions are sorted because the mapping order is not the order in the text. For
		// example, "b=? and a=?" yields "b,a".
		Arrays.sort(idxes);
		
		for(int x : idxes)
			fields.append(fieldByPosition.get(x)).append(",");
		
		if(fields.length() > 0)
			fields.deleteCharAt(fields.length() - 1);
		
		return fields.toString();
	}
}
