/*
 * Answers the mobile "today's focus" safety query by running three sum queries against three
 * summary tables and returning the totals as one row. process parses the JSON condition and builds
 * a year, month and day filter, but passes it only to getElxfs; getXfjccss and getXfjcwbps filter
 * by org prefix alone. Each query method opens a pooled connection to the first available data
 * source for its table, stores its sums in the public count fields, and closes the connection in
 * finally. process reads those fields afterwards, so the three queries must run before the result
 * map is built.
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
 *
 * 安全监管 .
 * <p>
 * 移动端添加-今日关注业务
 */
public class Aqjg implements WorkFlow{

	private static final Logger log = LoggerFactory.getLogger(Aqjg.class);

	private static final FieldMappingDao fmDao = DaoService.getFieldMappingDao();


	/**
	 * Totals written by the query methods and read by process. fhNum and bzNum come from t_elxfhz,
	 * the cs fields from t_xfjccshz and the wbp fields from t_xfjcwbphz. Each starts at zero and
	 * keeps its value when the matching sum comes back null or empty.
	 */
	public long fhNum = 0;
	public long bzNum = 0;
	public long csNum = 0;
	public long csWjcNum = 0;
	public long csCzwtNum = 0;
	public long wbpNum = 0;
	public long wbpWjcNum = 0;
	public long wbpCzwtNum = 0;

	@Override
	public void process(WorkSheet sheet) throws ServiceException {

		log.debug("准备调用今日关注-安全监管查询业务...");
		//取出查询条件
		String condition = sheet.getQueryParameters().getCondition();
		log.debug("condition : " + condition);

		//拼写sql语句中的where条件
		String sqlWhere = "";
		// Only the year, month and day keys add date filters, and a missing key adds nothing, so
		// an empty object sums over all dates. Single quotes in each value are doubled first, so
		// 20'24 becomes 20''24.
		JSONObject jsonObjectCondition = JSONObject.fromObject(condition);
		if (jsonObjectCondition.containsKey("year")){
			sqlWhere += " and year = '" + escapeSql(jsonObjectCondition.getString("year")) + "'";
		}
		if (jsonObjectCondition.containsKey("month")){
			sqlWhere += " and month = '" + escapeSql(jsonObjectCondition.getString("month")) + "'";
		}
		if (jsonObjectCondition.containsKey("day")){
			sqlWhere += " and day = '" + escapeSql(jsonObjectCondition.getString("day")) + "'";
		}
		// Only the t_elxfhz query gets the date filter; the other two get only the parsed
		// condition.
		getElxfs(sqlWhere, jsonObjectCondition);
		getXfjccss(jsonObjectCondition);
		getXfjcwbps(jsonObjectCondition);

		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("fanghuo", String.valueOf(fhNum));
		hashMap.put("baozha", String.valueOf(bzNum));
		// qbjq is the sum of the two alert counts, so 3 arson and 2 explosion give 5.
		long qbjq = fhNum + bzNum;
		hashMap.put("qbjq", String.valueOf(qbjq));
		hashMap.put("xiaofang_all", String.valueOf(csNum));
		hashMap.put("xiaofang_wjc", String.valueOf(csWjcNum));
		hashMap.put("xiaofang_czwt", String.valueOf(csCzwtNum));
		hashMap.put("weibao_all", String.valueOf(wbpNum));
		hashMap.put("weibao_wjc", String.valueOf(wbpWjcNum));
		hashMap.put("weibao_czwt", String.valueOf(wbpCzwtNum));
		// The result is always a single row, so the row total is fixed at 1.
		ArrayList<HashMap<String, String>> maps = new ArrayList<>();
		maps.add(hashMap);
		sheet.setRowTotal(1);
		sheet.setQueryResult(maps);
		log.debug("今日关注-安全监管查询业务结束...");

	}

	/**
	 * 转义sql字符串中的单引号
	 * @param value 原字符串
	 * @return 转义后的字符串
	 */
	private static String escapeSql(String value){
		// A doubled quote is how SQL writes a literal quote inside a quoted string; null comes
		// back as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 去掉字符串尾部连续的零
	 * @param code 原字符串
	 * @return 去掉连续尾部零的字符串
	 */
	private String getStartCode(String code){
		// Strips trailing '0' characters one at a time, so an org code like 370200000000 becomes
		// 3702 and LIKE '3702%' matches every code under it. A null code becomes an empty string,
		// and an all-zero code also ends up empty, which then matches any value.
		StringBuffer codeBuff = new StringBuffer(code==null?"":code);
		while (true){
			int index = codeBuff.lastIndexOf("0");//从后往前查找 0 的位置
			if (index != -1 && index == codeBuff.length() - 1){//0位置不为-1并且在字符串尾部，就需要把它去掉
				codeBuff.deleteCharAt(index);
			}else{
				break;
			}
		}
		return codeBuff.toString();
	}
	/**
	 * Sums fhnum and bznum over the t_elxfhz rows that match the caller's date filter plus an org
	 * prefix, and stores the results in fhNum and bzNum. Any failure, including a missing data
	 * source or an unparsable number, is logged and rethrown as a ServiceException with the same
	 * message.
	 */
	private void getElxfs(String sqlWhere, JSONObject jsonObjectCondition) throws ServiceException {
		Connection conn = null;
		try {
			List<OutsideTable> ots =  fmDao.getAvailableOutDS("t_elxfhz");
			if (ots == null || ots.size() < 1){
				throw new ServiceException("未找到对应数据源（t_elxfhz）");
			}

			//有orgcode情况
			if (jsonObjectCondition.containsKey("org")){
				String org1 = getStartCode(jsonObjectCondition.getString("org"));
				// The parameter is reassigned only locally, so the org clause added here does not
				// reach the caller's string.
				sqlWhere += " and org like '" + escapeSql(org1) + "%'";

			}
			// When several data sources are configured, only the first is used.
			OutsideTable outsideTable = ots.get(0);
			//初始化conn
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			String sql = "select sum(fhnum) fhnum, sum(bznum) bznum from t_elxfhz where 1 = 1 " + sqlWhere;
			log.debug("sql：" + sql);
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);

			if (rows != null && rows.size() > 0){
				// An aggregate query returns one row; if more came back, each assignment would
				// overwrite the last.
				for (HashMap<String, String> row : rows){
					if (row.containsKey("fhnum")) {
						String value = row.get("fhnum");
						if (value != null && !"".equals(value)){
							fhNum = Long.parseLong(value);
						}
					}
					if (row.containsKey("bznum")) {
						String value = row.get("bznum");
						if (value != null && !"".equals(value)){
							bzNum = Long.parseLong(value);
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}finally {
			// Errors on close are ignored so they cannot replace the query result or an earlier
			// exception.
			if(conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					//DO NOTHING
				}
				conn = null;
			}
		}
	}

	/**
	 * Same pattern as getElxfs for t_xfjccshz, but it filters only by org prefix on orgsspcs, with
	 * no date clause, and stores csNum, csWjcNum and csCzwtNum.
	 */
	private void getXfjccss(JSONObject jsonObjectCondition) throws ServiceException {
		Connection conn = null;
		try {
			List<OutsideTable> ots =  fmDao.getAvailableOutDS("t_xfjccshz");
			if (ots == null || ots.size() < 1){
				throw new ServiceException("未找到对应数据源（t_xfjccshz）");
			}

			String sqlWhere = "";
			//有orgsspcs情况
			if (jsonObjectCondition.containsKey("org")){
				String org1 = getStartCode(jsonObjectCondition.getString("org"));
				sqlWhere += " and orgsspcs like '" + escapeSql(org1) + "%'";
			}
			OutsideTable outsideTable = ots.get(0);
			//初始化conn
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			String sql = "select sum(csnum) csnum, sum(cswjcnum) cswjcnum, sum(csczwtnum) csczwtnum from t_xfjccshz where 1 = 1 " +
					sqlWhere;
			log.debug("sql：" + sql);
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);

			if (rows != null && rows.size() > 0){
				for (HashMap<String, String> row : rows){
					if (row.containsKey("csnum")) {
						String value = row.get("csnum");
						if (value != null && !"".equals(value)){
							csNum = Long.parseLong(value);
						}
					}
					if (row.containsKey("cswjcnum")) {
						String value = row.get("cswjcnum");
						if (value != null && !"".equals(value)){
							csWjcNum = Long.parseLong(value);
						}
					}
					if (row.containsKey("csczwtnum")) {
						String value = row.get("csczwtnum");
						if (value != null && !"".equals(value)){
							csCzwtNum = Long.parseLong(value);
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}finally {
			if(conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					//DO NOTHING
				}
				conn = null;
			}
		}
	}

	/**
	 * Same as getXfjccss for t_xfjcwbphz, totalling wbpnum, wbpwjcnum and wbpczwtnum into the wbp
	 * fields.
	 */
	private void getXfjcwbps(JSONObject jsonObjectCondition) throws ServiceException {
		Connection conn = null;
		try {
			List<OutsideTable> ots =  fmDao.getAvailableOutDS("t_xfjcwbphz");
			if (ots == null || ots.size() < 1){
				throw new ServiceException("未找到对应数据源（t_xfjcwbphz）");
			}

			String sqlWhere = "";
			//有orgsspcs情况
			if (jsonObjectCondition.containsKey("org")){
				String org1 = getStartCode(jsonObjectCondition.getString("org"));
				sqlWhere += " and orgsspcs like '" + escapeSql(org1) + "%'";
			}
			OutsideTable outsideTable = ots.get(0);
			//初始化conn
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			String sql = "select sum(wbpnum) wbpnum, sum(wbpwjcnum) wbpwjcnum, sum(wbpczwtnum) wbpczwtnum from t_xfjcwbphz where 1 = 1 " +
					sqlWhere;
			log.debug("sql：" + sql);
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);

			if (rows != null && rows.size() > 0){
				for (HashMap<String, String> row : rows){
					if (row.containsKey("wbpnum")) {
						String value = row.get("wbpnum");
						if (value != null && !"".equals(value)){
							wbpNum = Long.parseLong(value);
						}
					}
					if (row.containsKey("wbpwjcnum")) {
						String value = row.get("wbpwjcnum");
						if (value != null && !"".equals(value)){
							wbpWjcNum = Long.parseLong(value);
						}
					}
					if (row.containsKey("wbpczwtnum")) {
						String value = row.get("wbpczwtnum");
						if (value != null && !"".equals(value)){
							wbpCzwtNum = Long.parseLong(value);
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}finally {
			if(conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					//DO NOTHING
				}
				conn = null;
			}
		}
	}
}
