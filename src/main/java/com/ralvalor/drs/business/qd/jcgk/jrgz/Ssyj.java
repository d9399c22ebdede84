/*
 * Builds the single summary row shown by the 三色预警 query. process parses the JSON condition into an
 * optional year/month/day/org filter string. getSljqs and getWlajs each run one SUM query against
 * their own external data source with that same filter, and store the totals in the instance's
 * count fields. process then reads those fields, adds the two group totals and returns all values
 * as one map. Both query methods must finish before the map is built, because process reads the
 * counts only from the fields.
 */
package com.ralvalor.drs.business.qd.jcgk.jrgz;

import com.ralvalor.drs.business.qd.DB2Util;
import com.ralvalor.drs.dao.FieldMappingDao;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 三色预警查询业务
 * 
 *
 */
public class Ssyj implements WorkFlow{
	private final static Logger log = LoggerFactory.getLogger(Ssyj.class);

	/**
	 * Maps a table name to its configured external data sources; each query method uses only the
	 * first source returned and throws ServiceException when none exist.
	 */
	private static final FieldMappingDao fmDao = DaoService.getFieldMappingDao();
	
	/******************抢夺预警*********************/
	public long qjNum = 0;		//抢劫案件数量
	//qd : 抢夺
	public long qdNum = 0;		
	//dq : 盗窃
	public long dqNum = 0;
	//pq : 扒窃
	public long pqNum = 0;
	/******************五类案件**********************/
	//sr : 杀人
	public long srNum = 0;
	//gysh : 故意伤害
	public long gyshNum = 0;
	//qiangjian : 强奸
	public long qiangjianNum = 0;
	//bangjia : 绑架
	public long bjNum = 0;
	//zhapian : 诈骗
	public long zpNum = 0;
	
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("准备调用今日关注-三色预警查询业务...");
		//获取查询条件
		String condition = sheet.getQueryParameters().getCondition();
		log.debug("condition : " + condition);
		//拼接查询语句
		String sqlWhere = "";
		// Every key is optional. Each key that is present adds one " and ..." clause, so an empty
		// object {} leaves sqlWhere empty and the sums cover the whole table.
		JSONObject jsonObjectCondition = JSONObject.fromObject(condition);
		//年&月&日&机构（单引号转义）
		if (jsonObjectCondition.containsKey("year")) {
			// Single quotes are doubled before the value goes inside the literal, so an input 1'2
			// is written as '1''2'.
			sqlWhere += " and year = '" + jsonObjectCondition.getString("year").replace("'", "''") + "'";
		}
		if (jsonObjectCondition.containsKey("month")) {
			sqlWhere += " and month = '" + jsonObjectCondition.getString("month").replace("'", "''") + "'";
		}
		if (jsonObjectCondition.containsKey("day")) {
			sqlWhere += " and day = '" + jsonObjectCondition.getString("day").replace("'", "''") + "'";
		}
		if (jsonObjectCondition.containsKey("org")) {
			String org = jsonObjectCondition.getString("org");
			// The org code loses its trailing zeros and is then matched as a prefix. For example,
			// 370200 becomes 3702, which gives "org like '3702%'" and covers every code under that
			// prefix.
			org = getStartCode(org);
			sqlWhere += " and org like '" + org.replace("'", "''") + "%'";
		}
		//查询说联勤112之后执专成案件数量
		getSljqs(sqlWhere);
		//五类案件数据源
		getWlajs(sqlWhere);
		//结果集
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("qiangjie", String.valueOf(qjNum));
		hashMap.put("qiangduo", String.valueOf(qdNum));
		hashMap.put("daoqie", String.valueOf(dqNum));
		hashMap.put("paqie", String.valueOf(pqNum));
		// qbjq is the total of the four 抢夺预警 counts, e.g. 2+1+5+0 = 8.
		long qbjq = qjNum + qdNum + dqNum + pqNum;
		hashMap.put("qbjq", String.valueOf(qbjq));
		hashMap.put("sharen", String.valueOf(srNum));
		hashMap.put("guyishanghai", String.valueOf(gyshNum));
		hashMap.put("qiangjian", String.valueOf(qiangjianNum));
		hashMap.put("bangjia", String.valueOf(bjNum));
		hashMap.put("zhapian", String.valueOf(zpNum));
		// qbaj is the total of the five 五类案件 counts.
		long qbaj = srNum + gyshNum + qiangjianNum + bjNum + zpNum;
		hashMap.put("qbaj", String.valueOf(qbaj));
		//获取结果集
		ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String,String>>();
		maps.add(hashMap);
		//结果
		sheet.setRowTotal(1L);
		sheet.setQueryResult(maps);
	}

	//从后往前  如果遇到一个零则去掉   直到遇到一个非零单元跳出循环
	private String getStartCode(String code) {
		// A null code is treated as empty, so the method returns "" and the org clause becomes
		// "like '%'".
		StringBuffer codeBuff = new StringBuffer(code == null ? "" : code);
		while(true) {
			int index = codeBuff.lastIndexOf("0");		//最后一个"0"元素
			// The last "0" is deleted only while it is the final character. For example, "10100"
			// goes to "1010", then "101", and stops at 1. "0000" ends as "".
			if(index != -1 && index == codeBuff.length() - 1) {
				codeBuff.deleteCharAt(index);
			}
			else {
				break;
			}
		}
		return codeBuff.toString();
	}
	
	//查询说联勤112之后执专成案件数量
	private void getSljqs(String sqlWhere) throws ServiceException {
		Connection conn = null;
		try {
			//查找t_sljqhz数据源
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_sljqhz");
			if (ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（t_sljqhz）");
			}
			//建立连接,开始查询
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			//查询sql
			String sql = "select sum(qjnum) qjnum, sum(qdnum) qdnum, sum(dqnum) dqnum, sum(pqnum) pqnum from t_sljqhz where 1 = 1 " + sqlWhere;
			log.debug("sql：" + sql);
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);
			//结果处理
			if (rows != null && rows.size() > 0)
			{
				// A field is overwritten only when its column holds non-empty text. Otherwise the
				// field keeps its earlier value, which is 0 on a new instance. Text that is not an
				// integer makes parseLong throw, and the catch below reports that throw.
				for (HashMap<String, String> row : rows)
				{
					//qjnum
					if (row.containsKey("qjnum")) {
						String value = row.get("qjnum");
						if (value != null && !"".equals(value)) {
							qjNum = Long.parseLong(value);
						}
					}
					//qdnum
					if (row.containsKey("qdnum")) {
						String value = row.get("qdnum");
						if (value != null && !"".equals(value)) {
							qdNum = Long.parseLong(value);
						}
					}
					//dqnum
					if (row.containsKey("dqnum")) {
						String value = row.get("dqnum");
						if (value != null && !"".equals(value)) {
							dqNum = Long.parseLong(value);
						}
					}
					//pqnum
					if (row.containsKey("pqnum")) {
						String value = row.get("pqnum");
						if (value != null && !"".equals(value)) {
							pqNum = Long.parseLong(value);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including the "data source not found" ServiceException above, is
			// rethrown as a new ServiceException that carries only the message.
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		} finally {
			if (conn != null) {
				// Errors from close are swallowed, so they never replace the result or the
				// exception already thrown.
				try {conn.close();} catch(Exception ee) {}; 
				conn = null;
			}
		}
	}

	/**
	 * Reads the five 五类案件 totals for the same filter from t_wlajhz, the table Wlajhz fills each
	 * day.
	 */
	private void getWlajs(String sqlWhere) throws ServiceException {
		Connection conn = null;
		try {
			//查找t_wlajhz数据源
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_wlajhz");
			if (ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（t_wlajhz）");
			}
			//建立连接,开始查询
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			//查询sql
			String sql = "select sum(srnum) srnum, sum(gyshnum) gyshnum, sum(qjnum) qjnum, sum(bjnum) bjnum, sum(zpnum) zpnum from t_wlajhz where 1 = 1 " + sqlWhere;
			log.debug("sql：" + sql);
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);
			//结果处理
			if (rows != null && rows.size() > 0)
			{
				for (HashMap<String, String> row : rows)
				{
					if (row.containsKey("srnum")) {
						String value = row.get("srnum");
						if (value != null && !"".equals(value)) {
							srNum = Long.parseLong(value);
						}
					}
					//gysh
					if (row.containsKey("gyshnum")) {
						String value = row.get("gyshnum");
						if (value != null && !"".equals(value)) {
							gyshNum = Long.parseLong(value);
						}
					}
					//qj
					if (row.containsKey("qjnum")) {
						String value = row.get("qjnum");
						if (value != null && !"".equals(value)) {
							qiangjianNum = Long.parseLong(value);
						}
					}
					//bj
					if (row.containsKey("bjnum")) {
						String value = row.get("bjnum");
						if (value != null && !"".equals(value)) {
							bjNum = Long.parseLong(value);
						}
					}
					//zp
					if (row.containsKey("zpnum")) {
						String value = row.get("zpnum");
						if (value != null && !"".equals(value)) {
							zpNum = Long.parseLong(value);
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		} finally {
			if (conn != null) {
				try {conn.close();} catch(Exception ee) {}; 
				conn = null;
			}
		}
	}
 }
