/*
 * Computes one row of alarm and fire-safety counts for a workflow sheet. process first loads code
 * lists from a dictionary table, then queryJQ counts alarm records whose ab code falls in the
 * arson or explosion list, and queryXF counts fire-safety sites and maintenance units by check
 * status. Each query opens its own pooled connection, chosen from the first available outside data
 * source for a table name, and closes it in finally. Filters come from the sheet's condition
 * string, which fetchQueryCondition parses into key/value pairs. Every count lands in the single
 * result row that addUniqueResult creates or merges into.
 */
package com.ralvalor.drs.business.qd;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.drs.dao.FieldMappingDao;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 警情、消防统计
 */
public class XFCount implements WorkFlow {
	private final static Logger log = LoggerFactory
			.getLogger(JQCount.class);
	/**
	 * Shared DAO that resolves a table name to its outside data sources; each query uses the first
	 * returned entry.
	 */
	private static final FieldMappingDao fmDao = DaoService.getFieldMappingDao();

	//统计
	// 查询数据库 
	public void process(WorkSheet sheet) throws ServiceException {

		log.debug("进入process()...");
		long times = System.currentTimeMillis();

		log.debug("查询数据库");
		// Code lists must be loaded before queryJQ, which looks up the arson and explosion lists
		// in this map.
		Map<String, String> codes = queryCodes();

		// 警情
		queryJQ(sheet,codes);
				
		// 消防
		queryXF(sheet,codes);
		
		// Both queries merge into one result row, so the total is one.
		sheet.setRowTotal(1L);
		log.debug("统计结果查询完毕");
		log.debug("总消耗时间:" + (System.currentTimeMillis() - times));

	}
	
	private void queryJQ(WorkSheet sheet,Map<String, String> codes) throws ServiceException{
		long times = System.currentTimeMillis();
		// Collects fanghuo, baozha and qbjq; added to the sheet only after the query succeeds.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Connection conn = null;
		try {
			long count = 0;
			//警情
			String sql = null;
			// A missing data source raises ServiceException, which the catch below rewraps with
			// the same message.
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_yb_asj_jq");
			if(ots==null ||ots.size()<1)
				throw new ServiceException("未找到对应数据源（t_yb_asj_jq）");
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			
			// startDate and endDate bound SLJJSJ, and departmentcode sets the unit prefix.
			LinkedHashMap<String, String> conditions = fetchQueryCondition(sheet.getQueryParameters().getCondition());

			//限制日期起止时间、单位编码
			String wheresql = createDateWhere(conditions, "SLJJSJ");
			// Trailing zeros are stripped so the LIKE prefix matches every code under the unit,
			// e.g. 370200 becomes 3702 and matches 370201; a missing departmentcode yields an
			// empty prefix, so the LIKE matches any non-null code.
			String startCode=getStartCode(conditions.get("departmentcode"));
			wheresql=wheresql+" and departmentcode like '"+startCode+"%'";
			
			log.debug("原始where："+wheresql);
			if(wheresql == null || "".equals(wheresql)){
				wheresql = wheresql + " departmentcode like '"+startCode+"%'";
			}
			log.debug("变更条件后where："+wheresql);

			// 查询警情-按ab分组统计
			sql = "select ab, count(1) as count from yb_asj_jq where "+wheresql+" group by ab order by ab";
			log.debug("完整sql语句："+sql);

			long fangHuoCount = 0;
			long baoZhaCount = 0;
			ArrayList<HashMap<String, String>> rows;
			HashMap<String, String> hashMap2;
			String value;
			long sl;//该ab的数量
			// Rows are read as maps keyed by the lower-case names ab and count from the grouped
			// query.
			rows = DB2Util.query(conn, sql, true);
			if(rows != null && rows.size() > 0){
				log.debug("JQ_FANGHUO（放火）："+codes.get(QdDictionaries.JQ_FANGHUO));
				log.debug("JQ_BAOZHA（爆炸）："+codes.get(QdDictionaries.JQ_BAOZHA));
				
				for(int i = 0 ; i < rows.size();i++){
					hashMap2 = rows.get(i);
					if (hashMap2.containsKey("ab")) {
						value = hashMap2.get("ab");
						
						if(value == null || "".equals(value)){
							continue;
						}
						if(!hashMap2.containsKey("count"))
							continue;
						// A non-numeric count throws NumberFormatException, which the catch turns
						// into ServiceException.
						sl = Long.parseLong(hashMap2.get("count"));
						// Codes are matched with their quotes, so ab 111 matches the list
						// '111','222' but ab 11 does not; a code found in both lists counts only
						// as arson because that branch is checked first.
						if (codes.get(QdDictionaries.JQ_FANGHUO).contains("'" + value + "'")) {
							fangHuoCount = fangHuoCount + sl;
							log.debug("放火-数量："+sl);
						} else if (codes.get(QdDictionaries.JQ_BAOZHA).contains("'" + value + "'")){
							baoZhaCount = baoZhaCount + sl;
							log.debug("爆炸-数量："+sl);							
						}
					}
				}
			}
			log.debug("fangHuoCount："+fangHuoCount);
			log.debug("baoZhaCount："+baoZhaCount);

			hashMap.put("fanghuo", String.valueOf(fangHuoCount));
			hashMap.put("baozha", String.valueOf(baoZhaCount));

			// The all-alarms figure is arson plus explosion, not the sum of every ab group; e.g. 3
			// arson and 2 explosion give qbjq 5.
			count = fangHuoCount + baoZhaCount;
			
			// 全部警情
			hashMap.put("qbjq", String.valueOf(count));
			log.debug("全部警情数量："+String.valueOf(count));
			
			log.debug("总消耗时间:" + (System.currentTimeMillis() - times));
			
		} catch (Exception e) {
			// Any failure is logged and rethrown as ServiceException with the original message,
			// after the finally block has closed the connection.
			log.error("查询失败："+e.getMessage());
			throw new ServiceException(e.getMessage());
			
		} finally {
			if (conn != null) {
				try {
					// Close errors are ignored so they cannot replace the result or the original
					// exception.
					conn.close();
				} catch (Exception ce) {
				}
				conn = null;
			}
		}
		
		log.debug("警情查询结束");
		//统计完毕后，把查询量添加到结果集
		addUniqueResult(sheet, hashMap);
	}
	
	private void queryXF(WorkSheet sheet,Map<String, String> codes) throws ServiceException{
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Connection conn = null;
		try {
			String sql = null;
			//消防场所
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_sqjw_dw_sydwjbxx");
			if(ots==null ||ots.size()<1)
				throw new ServiceException("未找到对应数据源（t_sqjw_dw_sydwjbxx）");
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			
			LinkedHashMap<String, String> conditions = fetchQueryCondition(sheet.getQueryParameters().getCondition());
			String wheresql = "1=1";
			String startCode=getStartCode(conditions.get("departmentcode"));
			// The unit filter is ORed over four unit columns and always wrapped in parentheses
			// when appended, so its ORs stay inside the ANDed condition; these counts take no date
			// range.
			String depWhere = "sssj like '"+startCode+"%' or ssfxj like '"+startCode+"%'" +
					" or sspcs like '"+startCode+"%' or sszrq like '"+startCode+"%'";//没有日期
			wheresql = "SFJXCS"+"='"+QdDictionaries.DATA_TYPE_YES+"'";//是场所
			//消防场所总量
			sql = SqlUtils.getRowTotal(outsideTable.getOutDataObject(), wheresql);
			// For the total, the unit filter is appended after the statement SqlUtils.getRowTotal
			// builds, while the other counts pass it inside the where argument.
			putQueryNum("xiaofang_all",hashMap,conn,sql + " and ("+depWhere+")");
			
			//未检查
			sql = SqlUtils.getRowTotal(outsideTable.getOutDataObject(), wheresql+" and (XCJCRQ<sysdate or XCJCRQ is null) " +
					"and ("+depWhere+")");
			// Counts rows whose XCJCRQ is before the database's sysdate or is null.
			putQueryNum("xiaofang_wjc",hashMap,conn,sql);

			//检查不合格
			sql = SqlUtils.getRowTotal(outsideTable.getOutDataObject(), wheresql+" and ZJJCHGBZ="
					+QdDictionaries.HEGE_NO+" and ("+depWhere+")");//场所
			putQueryNum("xiaofang_czwt",hashMap,conn,sql);
			
			//维保单位
			wheresql = "DWLXDM>='230' and DWLXDM<='236'";
			//维保总量
			sql = SqlUtils.getRowTotal(outsideTable.getOutDataObject(), wheresql+" and ("+depWhere+")");
			// Maintenance-unit counts replace the site flag with a DWLXDM range from '230' to
			// '236' inclusive; the same status filters follow.
			putQueryNum("weibao_all",hashMap,conn,sql);
			//未检查
			sql = SqlUtils.getRowTotal(outsideTable.getOutDataObject(), wheresql+" and (XCJCRQ<sysdate or XCJCRQ is null) " +
					"and ("+depWhere+")");
			putQueryNum("weibao_wjc",hashMap,conn,sql);
			
			//检查不合格
			sql = SqlUtils.getRowTotal(outsideTable.getOutDataObject(), wheresql+" and ZJJCHGBZ="
					+QdDictionaries.HEGE_NO+" and ("+depWhere+")");
			putQueryNum("weibao_czwt",hashMap,conn,sql);
				
		} catch (Exception e) {
			log.error("消防查询失败："+e.getMessage());
			throw new ServiceException(e.getMessage());
			
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ce) {
				}
				conn = null;
			}
		}
		
		log.debug("消防查询结束");
		//统计完毕后，把查询量添加到结果集
		addUniqueResult(sheet,hashMap);
	}

	/**
	 * Description:通过sql查询总数，放到Map里面
	 * @param typeName
	 * @param map
	 * @param conn
	 * @param sql
	 * @throws Exception
	 * @return long 数量
	 * 
	 */
	private long putQueryNum(String typeName,HashMap<String,String> map,Connection conn,String sql) throws Exception{
		// Reads the total column of the first returned row, stores it in the map under typeName
		// and returns it as a long. With no rows the map is left untouched and 0 is returned; a
		// missing or non-numeric total throws before anything is stored, and the calling query
		// turns that into ServiceException.
		long times = System.currentTimeMillis();

		long count = 0;
		
		ArrayList<HashMap<String, String>> rows = DBUtil.query(conn, false, sql, null, null, 1, 1);//查所有总量

		if (!rows.isEmpty()){
			String total = rows.get(0).get("total");
			count = Long.parseLong(total);
			map.put(typeName, total);//放到map
			log.debug("统计数量："+total);
		}
		
		log.debug("消耗时间:" + (System.currentTimeMillis() - times));
		
		return count;
	}
	
	// 结果集为空时添加，否则合并到第一条
	private void addUniqueResult(WorkSheet sheet,HashMap<String,String> hashMap){//结果放到list
		// The first call adds the map as row 0 and later calls merge into it with putAll, so
		// queryJQ's and queryXF's keys share one row; an equal key would take the later value.
		List<HashMap<String, String>> list = sheet.getQueryResultList();

		if(list.size()<1){
			list.add(hashMap);
		}else{
			list.get(0).putAll(hashMap);//放到map
		}
	}
	/**
	 * 
	 * 功能描述：去掉编码结尾的0
	 * @param code
	 * @return
	 */
	private String getStartCode(String code){
		// Deletes the last character while it is 0: 370200 becomes 3702, 3702 stays as is, 000
		// becomes empty, and null is treated as empty.
		int index;
		StringBuffer codeBuff = new StringBuffer();
		codeBuff.append(code==null?"":code);
		while(true){
			index = codeBuff.lastIndexOf("0");
			if(index==-1 ||index!=codeBuff.length()-1)
				break;
			codeBuff.deleteCharAt(index);
		}
		return codeBuff.toString();
	}
	/**
	 * Description:获取字典值
	 * @throws ServiceException
	 * @return Map<String,String> : <放火，'111','222'> 用于模糊查内容
	 * 
	 */
	private Map<String, String> queryCodes() throws ServiceException {
		// Builds comma-separated, single-quoted code lists from the dictionary table, e.g.
		// '111','222' under the arson key, so callers can test membership with a quoted contains
		// check.
		long times = System.currentTimeMillis();
		Connection conn = null;
		Map<String, String> codeMap = new HashMap<String, String>();
		try{
			List<OutsideTable> ots = fmDao.getAvailableOutDS("jzzdb");
			if(ots==null ||ots.size()<1)
				throw new ServiceException("未找到对应数据源（jzzdb）");
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());

			// The query text is built from the kind and word constants; rows are filtered again
			// below by kind and detail, so only rows passing those checks reach a list.
			StringBuffer sqlBuffer = new StringBuffer();
			//需要查询的code
			sqlBuffer.append("select * from ").append(outsideTable.getOutDataObject()).append(" where 1=1");
			//kind=ASJ_JQ_01(警情)
			sqlBuffer.append(" and kind='").append(QdDictionaries.JQ_KIND).append("'");
			//kind=B_ASJ_XSAB(案件)
			sqlBuffer.append(" and kind='").append(QdDictionaries.AJ_KIND).append("'");
			//kind=‘06’(单位)
			sqlBuffer.append(" or kind='").append(QdDictionaries.DW_KIND).append("'");
			//detail like ‘ %放火% or %爆炸%' 
			sqlBuffer.append(" or detail like '").append("%"+QdDictionaries.JQ_FANGHUO+"%").append("'");
			sqlBuffer.append(" or detail like '").append("%"+QdDictionaries.JQ_BAOZHA+"%").append("'");
			//   code=3702
			sqlBuffer.append(" or code like '").append("%"+QdDictionaries.DW_CODE_SHIJU+"%").append("'");
			
			String sql = sqlBuffer.toString();
			log.debug("查询编码sql语句："+sql);

			StringBuffer codeBuffer_JQ_FANGHUO = new StringBuffer();
			StringBuffer codeBuffer_JQ_BAOZHA = new StringBuffer();
			StringBuffer codeBuffer_DW_DETAIL_FENJU = new StringBuffer();
			StringBuffer codeBuffer_DW_CODE_SHIJU = new StringBuffer();
			
			String value="" ;
			String detail="";
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, false);
			if(rows != null && rows.size() > 0){
				for(HashMap<String, String> hashMap : rows){
					if (hashMap.containsKey("kind")) {
						value = hashMap.get("kind");
						if(value == null || "".equals(value)){
							continue;
						}
						//警情   
						if(value.equals(QdDictionaries.JQ_KIND)){
							if (hashMap.containsKey("detail")) {
								detail = hashMap.get("detail");
								// A detail containing both words goes to the arson list only,
								// since that test comes first.
								if(detail.contains(QdDictionaries.JQ_FANGHUO)){
									codeBuffer_JQ_FANGHUO.append("'").append(hashMap.get("code")).append("',");
								}else if(detail.contains(QdDictionaries.JQ_BAOZHA)){
									codeBuffer_JQ_BAOZHA.append("'").append(hashMap.get("code")).append("',");
								}
							}
						}
						//地级市下分局
						else if(value.equals(QdDictionaries.DW_KIND)){
							if (hashMap.containsKey("detail")) {
								detail = hashMap.get("detail");
								if(detail.contains(QdDictionaries.DW_DETAIL_FENJU)){
									codeBuffer_DW_DETAIL_FENJU.append("'").append(hashMap.get("code")).append("',");
								}
							}
						}
					}
				}
			}
			//去掉后面逗号   "'..','..'"
			codeBuffer_JQ_FANGHUO = trimComma(codeBuffer_JQ_FANGHUO);
			// trimComma drops only the final comma, e.g. '111','222', becomes '111','222'; an
			// empty list stays empty.
			codeBuffer_JQ_BAOZHA = trimComma(codeBuffer_JQ_BAOZHA);
			codeBuffer_DW_DETAIL_FENJU = trimComma(codeBuffer_DW_DETAIL_FENJU);
			codeBuffer_DW_CODE_SHIJU = trimComma(codeBuffer_DW_CODE_SHIJU);
			
			//添加到map，警情字典		<放火，配套code>
			codeMap.put(QdDictionaries.JQ_FANGHUO,codeBuffer_JQ_FANGHUO.toString());
			codeMap.put(QdDictionaries.JQ_BAOZHA,codeBuffer_JQ_BAOZHA.toString());
			log.debug("分局："+codeBuffer_DW_DETAIL_FENJU.toString());
			log.debug("市局："+codeBuffer_DW_CODE_SHIJU.toString());
			
			//地级市下分局字典
			String temp = codeBuffer_DW_DETAIL_FENJU.toString() + ","
							+ codeBuffer_DW_CODE_SHIJU.toString();
			
			// The branch entry joins the branch list and the city-code list with a comma.
			codeMap.put(QdDictionaries.DW_DETAIL_FENJU,temp);
			
		}catch (Exception e) {
			log.error("字典查询失败..");
			throw new ServiceException(e.getMessage());

		}finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ce) {
				}
				conn = null;
			}
		}
		
		log.debug("消耗时间:" + (System.currentTimeMillis() - times));
		return codeMap;
	}

	/**
	 * Splits the condition string on the word and surrounded by whitespace, ignoring case, and
	 * stores each part as a key and value in input order; e.g. a='1' AND departmentcode='370200'
	 * gives a=1 and departmentcode=370200. A string with no such and is stored as a single pair.
	 */
	public LinkedHashMap<String, String> fetchQueryCondition(String traslateCondition) {
		LinkedHashMap<String, String> maps = new LinkedHashMap<String, String>();

		String pattern = "\\s+and\\s+";
		
		Matcher noAnd = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
				.matcher(traslateCondition);
		if (!noAnd.find()) {
			putByCondition(maps, traslateCondition);
			return maps;
		}
		
		Matcher match = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
				.matcher(traslateCondition);
		String tmp = null;
		int nextEndIdx = -1;
		// Each match yields the text between the previous match end, or the string start, and this
		// match; once the text after this match holds no further and, it is stored as the last
		// pair.
		while (match.find()) {
			if(nextEndIdx == -1)
				tmp = traslateCondition.substring(0, match.start());
			else
				tmp = traslateCondition.substring(nextEndIdx, match.start());
		
			nextEndIdx = match.end();
			putByCondition(maps, tmp);
			
			//剩余部分不再含and时，放入最后一个条件
			Matcher match2 = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
					.matcher(traslateCondition.substring(nextEndIdx));
			if(!match2.find()){
				tmp = traslateCondition.substring(nextEndIdx);
				putByCondition(maps, tmp);
			}
		}
		return maps;
	}
	
	private void putByCondition(LinkedHashMap<String, String> maps, String condition){
		// Splits at the first =, trims the key, and strips every single quote from the value
		// before trimming; each part must contain =, and a repeated key keeps its last value.
		int index = condition.indexOf("=");
		String key = condition.substring(0, index);
		String value = condition.substring(index + 1, condition.length());
		maps.put(key.trim(), value.replaceAll("'", "").trim());
	}

	/**
	 * Description:创建日期查询where条件
	 * @param conditions condition键值对
	 * @param dateColumnName 时间字段
	 * @return
	 * 
	 */
	private String createDateWhere(LinkedHashMap<String, String> conditions, String dateColumnName){
		// Starts from 1=1 so each bound can be appended with and. Keys startDate and endDate,
		// matched ignoring case, add inclusive to_date bounds on the given column; other keys are
		// ignored, so an empty map returns just 1=1.
		StringBuffer wheresql = new StringBuffer("1=1");
		for(Map.Entry<String, String> entry : conditions.entrySet()){
			if("startDate".equalsIgnoreCase(entry.getKey())){
				wheresql.append(" and "+dateColumnName+" >= to_date('").append(entry.getValue()).append("','yyyy-mm-dd hh24:mi:ss')");
			}else if("endDate".equalsIgnoreCase(entry.getKey())){
				wheresql.append(" and "+dateColumnName+" <= to_date('").append(entry.getValue()).append("','yyyy-mm-dd hh24:mi:ss')");
			}
		}
		return wheresql.toString();
	}
	/**
	 * Description:去掉结尾逗号
	 * @param sb
	 * @return
	 * 
	 */
	private StringBuffer trimComma(StringBuffer sb){
		// Removes one comma only when it is the last character; an empty buffer is returned
		// unchanged, and the same buffer is modified and returned.
		if(sb.length() > 0 && sb.lastIndexOf(",") == (sb.length()-1))
			sb.deleteCharAt(sb.length()-1);
		return sb;
	}

}
