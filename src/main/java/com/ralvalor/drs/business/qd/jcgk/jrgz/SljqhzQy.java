/*
 * Rebuilds a month of daily per-department counts for four incident categories from the condition
 * in a work sheet. process reads c_year and c_month from the condition into the year and month
 * fields, builds one quoted code list per category with queryCodes, then for each day of the month
 * runs queryJQ, delete and create in that order. queryJQ counts incidents per department and code
 * and sorts each count into a category by looking up the code in those lists. delete and create
 * clear and then refill that day's rows in t_sljqhz. Each of these lookup, count, delete and
 * insert steps finds its data source through fmDao and takes a connection from DBConnectPool.
 */
package com.ralvalor.drs.business.qd.jcgk.jrgz;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.business.qd.DB2Util;
import com.ralvalor.drs.business.qd.util.DateUtil;
import com.ralvalor.drs.dao.FieldMappingDao;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SljqhzQy implements WorkFlow {

	private static final Logger log = LoggerFactory.getLogger(Sljqhz.class);

	private static final FieldMappingDao fmDao = DaoService.getFieldMappingDao();

	/**
	 * 查询年
	 */
	public String year = "";

	/**
	 * 查询月
	 */
	public String month = "";

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入四类警情统计手工全月汇总业务...");

		String condition = sheet.getQueryParameters().getCondition();

		log.debug("condition : " + condition);

		// 验证和解析
		getYeaMonthByCondition(condition);
		log.debug("year：" + year + "，month：" + month);
		// Year must be exactly four digits and month one or two, so month 6 passes and is carried
		// unpadded into ymd (2017-6-05) and into the month column that delete matches and create
		// writes.
		if (!year.matches("\\d{4}") || !month.matches("\\d{1,2}")) {
			throw new ServiceException("参数异常");
		}

		// 查询出编码
		Map<String, String> codes = queryCodes();

		// getDateByYearAndMonth returns null when the non-lenient parse fails, for example for
		// month 13, and that case ends in the exception below.
		Date date = getDateByYearAndMonth(year, month);
		if (date != null) {
			// 获取指定月的第一天和最后一天
			String strFirstDay = DateUtil.getFirstdayOfMonth(date);
			log.debug("全月第一天：" + strFirstDay);

			String strLastDay = DateUtil.getLastdayOfMonth(date);
			log.debug("全月最后一天：" + strLastDay);

			// The day number is the third dash-separated part of each string DateUtil returns, and
			// the loop runs from the first to the last of these numbers.
			String strFirstNum = strFirstDay.split("-")[2].trim();
			String strLastNum = strLastDay.split("-")[2].trim();

			int firstDay = Integer.parseInt(strFirstNum);
			int lastDay = Integer.parseInt(strLastNum);
			// 循环最后一天
			for (int i = firstDay; i <= lastDay; i++) {
				String day = "";
				// Pads single-digit days so that i = 5 gives 05.
				if (i < 10) {
					day = "0" + String.valueOf(i);
				} else {
					day = String.valueOf(i);
				}
				// For year 2017, month 06 and i = 5 this gives 2017-06-05. queryJQ turns it into
				// the day's time bounds, and delete and queryJQ split it back on the dashes.
				String ymd = year + "-" + month + "-" + day;
				// The day is counted before its rows are deleted, so a failed count leaves the old
				// rows in place. Deleting before inserting makes a rerun of the same month replace
				// rows rather than add a second set.
				log.debug("准备处理日期  ymd：" + ymd);

				// 查询警情
				List<Sljq> sljqs = queryJQ(codes, ymd);

				// 删除已经存在的
				delete(ymd);

				// 增加
				create(sljqs);
			}

		} else {
			throw new ServiceException("参数异常");
		}
		log.debug("四类警情统计手工全月汇总业务结束...");
	}

	/**
	 * 参数验证，并从条件中解析出年和月
	 * 
	 * @param condition
	 *            查询条件
	 */
	private void getYeaMonthByCondition(String condition) throws ServiceException {
		// Rejects an empty condition and one where "and" is missing or first.
		if (HelpFunction.isEmpty(condition)) {
			throw new ServiceException("参数不能为空");
		}

		// 如 c_year = '2017' and c_month = '06'
		int index = condition.indexOf("and");
		if (index <= 0) {
			throw new ServiceException("参数异常");
		}

		// For c_year = '2017' and c_month = '06' this gives two parts, each split on "=" into name
		// and value. A part without "=" raises ArrayIndexOutOfBoundsException.
		String[] tempArray1 = condition.split("and");
		for (int i = 0; i < tempArray1.length; i++) {
			// c_year = '2015'
			String tempCondition = tempArray1[i].trim();
			String[] tempArray2 = tempCondition.split("=");
			// c_year
			String name = tempArray2[0].trim();
			// '2015'
			String value = tempArray2[1].trim();

			// 为空，则不作处理
			if (HelpFunction.isEmpty(name) || HelpFunction.isEmpty(value)) {
				// An empty name or value stops parsing, and later parts are ignored. A field not
				// set here keeps its previous value, which is empty on a new instance and then
				// fails the check in process.
				return;
			}

			if ("c_year".equals(name)) {
				// Strips the quotes, so '2017' becomes 2017.
				year = value.replace("'", "").trim();
			}

			if ("c_month".equals(name)) {
				month = value.replace("'", "").trim();
			}

		}
	}

	/**
	 * 拼装字符串日期，如2017-05-01
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	private Date getDateByYearAndMonth(String year, String month) {
		// Always uses the first day of the month, for example 2017-06-01.
		String strDate = year + "-" + month + "-01";
		log.debug("拼装出的日期：" + strDate + ".");

		// 中间不能有空格
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Non-lenient parsing makes an out-of-range month or day fail instead of rolling over into
		// a later date.
		sdf.setLenient(false);
		try {
			return sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询编码
	 * 
	 * @return
	 * @throws ServiceException
	 */
	private Map<String, String> queryCodes() throws ServiceException {
		// Reads the dictionary from data source jzzdb. Each code with kind ASJ_JQ_01 is added to
		// the list of the first category word found in its detail.
		Connection conn = null;

		Map<String, String> codeMap = new HashMap<String, String>();

		// 处警警情字典表
		try {
			List<OutsideTable> ots = fmDao.getAvailableOutDS("jzzdb");
			if (ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（jzzdb）");
			}

			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());

			StringBuffer sqlBuffer = new StringBuffer();
			// Rows that only the like clauses match are filtered out again by the kind check
			// below.
			sqlBuffer.append("select * from ").append(outsideTable.getOutDataObject()).append(" where 1=1");
			// 和系统警种关联时采用此条件
			sqlBuffer.append(" and kind='").append("ASJ_JQ_01").append("'");
			// 根据自身需求自行维护
			sqlBuffer.append(" or detail like '").append("%盗窃%").append("'");
			sqlBuffer.append(" or detail like '").append("%扒窃%").append("'");
			sqlBuffer.append(" or detail like '").append("%抢夺%").append("'");
			sqlBuffer.append(" or detail like '").append("%抢劫%").append("'");

			String sql = sqlBuffer.toString();
			log.debug("查询编码sql语句：" + sql);

			// 多次使用，采用StringBuffer
			StringBuffer codeBuffer_JQ_DAOQIE = new StringBuffer();
			StringBuffer codeBuffer_JQ_PAQIE = new StringBuffer();
			StringBuffer codeBuffer_JQ_QIANGDUO = new StringBuffer();
			StringBuffer codeBuffer_JQ_QIANGJIE = new StringBuffer();

			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, false);
			if (rows != null && rows.size() > 0) {
				for (HashMap<String, String> hashMap2 : rows) {
					if (hashMap2.containsKey("kind")) {
						String value = hashMap2.get("kind");
						// 当自行维护时可以去掉此判断
						if (value != null && !"".equals(value) && value.equals("ASJ_JQ_01")) {
							if (hashMap2.containsKey("detail")) {
								String detail = hashMap2.get("detail");
								// The checks run in a fixed order, so a detail containing more
								// than one keyword goes to the first one that matches.
								if (detail.contains("盗窃")) {
									// Codes A1 and A2 build 'A1','A2', which trimComma reduces to
									// 'A1','A2'.
									codeBuffer_JQ_DAOQIE.append("'").append(hashMap2.get("code"))
											.append("',");
								} else if (detail.contains("扒窃")) {
									codeBuffer_JQ_PAQIE.append("'").append(hashMap2.get("code"))
											.append("',");
								} else if (detail.contains("抢夺")) {
									codeBuffer_JQ_QIANGDUO.append("'").append(hashMap2.get("code"))
											.append("',");
								} else if (detail.contains("抢劫")) {
									codeBuffer_JQ_QIANGJIE.append("'").append(hashMap2.get("code"))
											.append("',");
								}
							}
						}
					}
				}

			}

			codeBuffer_JQ_DAOQIE = trimComma(codeBuffer_JQ_DAOQIE);
			codeBuffer_JQ_PAQIE = trimComma(codeBuffer_JQ_PAQIE);
			codeBuffer_JQ_QIANGDUO = trimComma(codeBuffer_JQ_QIANGDUO);
			codeBuffer_JQ_QIANGJIE = trimComma(codeBuffer_JQ_QIANGJIE);

			// All four keys are always put, and a category with no codes maps to an empty string
			// that no lookup in queryJQ matches.
			codeMap.put("盗窃", codeBuffer_JQ_DAOQIE.toString());
			codeMap.put("扒窃", codeBuffer_JQ_PAQIE.toString());
			codeMap.put("抢夺", codeBuffer_JQ_QIANGDUO.toString());
			codeMap.put("抢劫", codeBuffer_JQ_QIANGJIE.toString());

		} catch (Exception e) {
			log.error("字典查询失败..");
			// Any failure, including a missing data source, is rethrown as ServiceException, and
			// the finally block closes the connection.
			throw new ServiceException(e.getMessage());
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
				conn = null;
			}
		}
		return codeMap;
	}

	/**
	 * 尾部去逗号
	 * 
	 * @param sb
	 * @return
	 */
	private StringBuffer trimComma(StringBuffer sb) {
		// 最后一个字符是逗号的话，去掉
		if (sb.length() > 0 && sb.lastIndexOf(",") == sb.length() - 1) {
			// Removes a single trailing comma. An empty buffer is returned unchanged.
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb;
	}

	/**
	 * 查询四类警情
	 * 
	 * @param codes
	 * @param ymd
	 * @return
	 * @throws ServiceException
	 */
	private List<Sljq> queryJQ(Map<String, String> codes, String ymd) throws ServiceException {
		log.debug("准备开始统计四类警情...");

		List<Sljq> list = new ArrayList<Sljq>();
		Connection conn = null;
		try {
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_yb_asj_jq");
			if (ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（t_yb_asj_jq）");
			}

			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			// 按单位统计
			String sql = "select departmentcode,ab, count(1) as count from yb_asj_jq"
					+ " where 1=1" + " and SLJJSJ >= to_date('" + ymd + " 00:00:00'," + "'yyyy-mm-dd hh24:mi:ss') "
					+ "and SLJJSJ <= to_date('" + ymd + " 23:59:59'," + "'yyyy-mm-dd hh24:mi:ss')"
					+ " group by departmentcode,ab order by departmentcode";

			log.debug("sql：" + sql);
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);

			if (rows != null && rows.size() > 0) {
				log.debug("JQ_QIANGJIE（抢劫）：" + codes.get("抢劫"));
				log.debug("JQ_QIANGDUO（抢夺）：" + codes.get("抢夺"));
				log.debug("JQ_DAOQIE（盗窃）：" + codes.get("盗窃"));
				log.debug("JQ_PAQIE（扒窃）：" + codes.get("扒窃"));

				// The map serves as a set of distinct department codes. HashMap iteration does not
				// keep the database order by departmentcode.
				Map<String, String> departmentCodeMap = new HashMap<String, String>();
				for (Map<String, String> row : rows) {
					String departmentCode = row.get("departmentcode");
					if (!departmentCodeMap.containsKey(departmentCode)) {
						departmentCodeMap.put(departmentCode, departmentCode);
					}
				}
				if (departmentCodeMap != null && departmentCodeMap.size() > 0) {
					for (String key : departmentCodeMap.keySet()) {

						long qiangjieCount = 0;// 抢劫
						long qiangduoCount = 0;// 抢夺
						long daoqieCount = 0;// 盗窃
						long paqieCount = 0;// 扒窃

						// Each department rescans every row and sums the counts of its own rows by
						// category.
						for (HashMap<String, String> row : rows) {
							String departmentCode = row.get("departmentcode");
							
							if (key.equals(departmentCode)) {
								if (row.containsKey("ab")) {
									String value = row.get("ab");
									if (value != null && !"".equals(value)) {
										if (row.containsKey("count")) {
											// A non-numeric count raises NumberFormatException,
											// which the catch below wraps.
											long sl = Long.parseLong(row.get("count"));
											// The code is wrapped in quotes before the search, so
											// A1 does not match inside 'A12'. The first matching
											// category wins, and codes in no list are left
											// uncounted.
											if (codes.get("抢劫").contains("'" + value + "'")) {
												qiangjieCount += sl;
											} else if (codes.get("抢夺").contains("'" + value + "'")) {
												qiangduoCount += sl;
											} else if (codes.get("盗窃").contains("'" + value + "'")) {
												daoqieCount += sl;
											} else if (codes.get("扒窃").contains("'" + value + "'")) {
												paqieCount += sl;
											}
										}
									}
								}
							}
						}
						
						// 按年月日拆分
						String[] array = ymd.split("-");
						String year = array[0];
						String month = array[1];
						String day = array[2];

						// Every department seen that day gets a row even when all four counts are
						// zero, with a new random id on each run.
						Sljq sljq = new Sljq();
						sljq.setId(UUID.randomUUID().toString());
						sljq.setYear(year);
						sljq.setMonth(month);
						sljq.setDay(day);
						sljq.setOrg(key);
						sljq.setQjNum(qiangjieCount);
						sljq.setQdNum(qiangduoCount);
						sljq.setDqNum(daoqieCount);
						sljq.setPqNum(paqieCount);
						list.add(sljq);
					}
				}
			}

		} catch (Exception e) {
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
				conn = null;
			}
		}

		log.debug("四类警情统计完毕...");
		return list;
	}

	/**
	 * 增加保存
	 * 
	 * @param sljqs
	 * @throws ServiceException
	 */
	private void create(List<Sljq> sljqs) throws ServiceException {
		// Does nothing for a null or empty list, so a day with no incidents is left with no rows
		// after delete.
		if (sljqs != null && sljqs.size() > 0) {
			Connection conn = null;
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_sljqhz");
			if (ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（t_sljqhz）");
			}

			try {
				ArrayList<String> sqls = new ArrayList<String>();
				OutsideTable outsideTable = ots.get(0);
				conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
				for (Sljq sljq : sljqs) {
					String id = sljq.getId();
					String year = sljq.getYear();
					String month = sljq.getMonth();
					String day = sljq.getDay();
					String org = sljq.getOrg();

					long qjNum = sljq.getQjNum();
					long qdNum = sljq.getQdNum();
					long dqNum = sljq.getDqNum();
					long pqNum = sljq.getPqNum();

					// Text columns are quoted and the four counts are written as plain numbers.
					// All inserts are sent as one batch.
					String sql = "insert into t_sljqhz (id, year, month, day, org, qjnum, qdnum, dqnum, pqnum) values ('"
							+ id + "', '" + year + "', '" + month + "', '" + day + "', '" + org + "', " + qjNum + ", "
							+ qdNum + ", " + dqNum + ", " + pqNum + ")";

					sqls.add(sql);
				}
				DBUtil.executeBatchUpdate(conn, sqls);
			} catch (Exception e) {
				log.error("增加失败：" + e.getMessage());
				throw new ServiceException(e.getMessage());
			}
		}
	}

	/**
	 * 删除
	 * 
	 * @param ymd
	 * @throws ServiceException
	 */
	private void delete(String ymd) throws ServiceException {
		log.debug("准备开始删除四类警情汇总表已经存在的同日数据...");

		Connection conn = null;
		List<OutsideTable> ots = fmDao.getAvailableOutDS("t_sljqhz");
		if (ots != null && ots.size() >= 1) {

			try {
				OutsideTable outsideTable = ots.get(0);
				conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
				String[] array = ymd.split("-");
				String year = array[0];
				String month = array[1];
				String day = array[2];
				// Matches year, month and day as exact strings, so a month of 6 does not remove
				// rows stored with 06.
				String sql = "delete from t_sljqhz t" + " where t.year = '" + year + "' and t.month = '" + month
						+ "' and t.day = '" + day + "'";

				log.debug("sql：" + sql);
				DBUtil.executeSql(conn, sql);
			} catch (Exception e) {
				log.error("删除失败：" + e.getMessage());
				throw new ServiceException(e.getMessage());
			}
			
			log.debug("删除四类警情汇总表已经存在的同日数据完成...");
			
		} else {
			// Unlike create, this step fails when the t_sljqhz data source is missing even if
			// there is nothing to insert.
			throw new ServiceException("未找到对应数据源（t_sljqhz）");
		}

	}
}
