/*
 * Rebuilds a month of daily per-department counts of arson (放火) and explosion (爆炸) incidents in
 * the t_elxfhz summary table. process reads the year and month out of the sheet's query condition
 * into the two public fields and checks them. It loads the two category code lists once with
 * queryCodes. Then, for each day of the month, queryXF counts that day's incidents from yb_asj_jq,
 * delete clears that day's existing summary rows, and create inserts the new ones. Any failure
 * becomes a ServiceException, which stops the remaining days.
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

/**
 * 每日二类消防警情统计（企业警情）
 */
public class ElxfhzQy implements WorkFlow {

	private static final Logger log = LoggerFactory.getLogger(Elxfhz.class);
	/**
	 * Shared lookup for named data sources; each method uses the first entry it returns and throws
	 * if there is none.
	 */
	private static final FieldMappingDao fmDao = DaoService.getFieldMappingDao();

	/**
	 * Set by getYeaMonthByCondition and read by process; the empty default fails the format check
	 * in process when the condition names no c_year or c_month.
	 */
	public String year = "";
	public String month = "";

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入二类消防统计手工全月汇总业务...");
		String condition = sheet.getQueryParameters().getCondition();
		log.debug("condition : " + condition);
		getYeaMonthByCondition(condition);
		log.debug("year：" + this.year + "，month：" + this.month);
		// Year must be exactly four digits and month one or two, so both "8" and "08" pass;
		// out-of-range months such as "13" are rejected later by the strict date parse.
		if (!year.matches("\\d{4}") || !month.matches("\\d{1,2}")) {
			throw new ServiceException("参数异常");
		}

		// The code lists do not depend on the day, so they are loaded once before the daily loop.
		Map<String, String> codes = queryCodes();

		Date date = getDateByYearAndMonth(this.year, this.month);

		if (date != null) {
			// The day numbers are taken from the third dash-separated part of these strings, so
			// the loop runs from 1 up to the month's real length, e.g. 28 for February 2015.
			String strFirstDay = DateUtil.getFirstdayOfMonth(date);
			log.debug("全月第一天：" + strFirstDay);

			String strLastDay = DateUtil.getLastdayOfMonth(date);
			log.debug("全月最后一天：" + strLastDay);

			String strFirstNum = strFirstDay.split("-")[2].trim();
			String strLastNum = strLastDay.split("-")[2].trim();

			int firstDay = Integer.parseInt(strFirstNum);
			int lastDay = Integer.parseInt(strLastNum);

			List<Elxf> elxfs = null;
			//循环操作每日数据
			for (int i = firstDay; i <= lastDay; i++) {
				String day = "";
				// Days are zero-padded to two digits (5 becomes "05"); the month is kept exactly
				// as given, so "8" yields "2015-8-05".
				if (i < 10) {
					day = "0" + String.valueOf(i);
				} else {
					day = String.valueOf(i);
				}
				String ymd = year + "-" + month + "-" + day;
				log.debug("准备处理日期  ymd：" + ymd);

				// Counting runs before the delete, so if the query fails the day's existing
				// summary rows are left in place.
				elxfs = queryXF(codes, ymd);
				// Old rows for the day are always removed, even when the new list is empty, so a
				// day with no incidents ends with no rows.
				delete(ymd);

				create(elxfs);
			}
		} else {
			throw new ServiceException("参数异常");
		}
		log.debug("二类消防统计手工全月汇总业务结束...");
	}

	/**
	 * 根据condition 格式：    c_day = '2015-08-19' and c_year = '2015' and c_month = '8'
	 * @param condition
	 * @throws ServiceException 
	 */
	private void getYeaMonthByCondition(String condition) throws ServiceException {
		//比如 condition 可能取到空值...
		if (HelpFunction.isEmpty(condition)) {
			throw new ServiceException("参数不能为空");
		}
		// The condition must contain "and" after its first character; a condition with a single
		// clause is rejected as a parameter error.
		int index = condition.indexOf("and");
		if (index > 0) {
			// Example: "c_day = '2015-08-19' and c_year = '2015' and c_month = '8'" splits into
			// three name=value clauses, giving year "2015" and month "8".
			String[] tempArray1 = condition.split("and");
			for (int i = 0; i < tempArray1.length; i++) {
				String tempCondition = tempArray1[i].trim();
				String[] tempArray2 = tempCondition.split("=");
				String name = tempArray2[0].trim();
				String value = tempArray2[1].trim();
				if (HelpFunction.isEmpty(name) || HelpFunction.isEmpty(value)) {
					// An empty name or value stops parsing at that clause, leaving the fields with
					// whatever the earlier clauses set.
					return;
				}
				if ("c_year".equals(name)) {
					// Single quotes are stripped, so "'2015'" becomes "2015".
					this.year = value.replace("'", "").trim();
				}
				if ("c_month".equals(name)) {
					this.month = value.replace("'", "").trim();
				}
			}
		} else {
			throw new ServiceException("参数异常");
		}
	}
	
	/**
	 * 根据年份和月份获取Date值
	 * @param year
	 * @param month
	 * @return
	 */
	private Date getDateByYearAndMonth(String year, String month) {
		String strDate = year + "-" + month + "-01";
		log.debug("拼装出的日期：" + strDate + ".");
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing makes invalid months such as "2015-13-01" throw instead of rolling over
		// into the next year.
		sdf.setLenient(false);
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			// On failure the method returns null, which process reports as a parameter error.
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 根据指定字典表查询类型的编码
	 * 
	 * @return 多个编码用逗号隔开
	 * @throws ServiceException
	 */
	private Map<String, String> queryCodes() throws ServiceException {
		Connection conn = null;
		String sql = null;

		Map<String, String> codeMap = new HashMap<String, String>();

		try {
			List<OutsideTable> ots = fmDao.getAvailableOutDS("jzzdb");
			if (ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（jzzdb）");
			}

			OutsideTable outsideTable = ots.get(0);

			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());

			StringBuffer sqlBuffer = new StringBuffer();
			// Reads the dictionary table named by the "jzzdb" data source.
			sqlBuffer.append("select * from ").append(outsideTable.getOutDataObject());
			sqlBuffer.append(" where 1=1");
			sqlBuffer.append(" and kind='").append("ASJ_JQ_01").append("'");
			sqlBuffer.append(" or detail like '").append("%放火%").append("'");
			sqlBuffer.append(" or detail like '").append("%爆炸%").append("'");
			sql = sqlBuffer.toString();
			log.debug("查询编码sql语句：" + sql);

			StringBuffer codeBuffer_JQ_FANGHUO = new StringBuffer();
			StringBuffer codeBuffer_JQ_BAOZHA = new StringBuffer();

			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, false);

			if (rows != null && rows.size() > 0) {
				for (HashMap<String, String> hashMap : rows) {
					// Only rows of kind ASJ_JQ_01 are used; a detail containing 放火 puts the code
					// in the arson list, otherwise one containing 爆炸 puts it in the explosion
					// list, so a code lands in at most one list.
					if (hashMap.containsKey("kind")) {
						String value = hashMap.get("kind");
						if (value != null && !"".equals(value)) {
							if (value.equals("ASJ_JQ_01")) {
								if (hashMap.containsKey("detail")) {
									String detail = hashMap.get("detail");
									if (detail.contains("放火")) {
										// Each code is wrapped in single quotes and followed by a
										// comma, building text such as "'A1','A2',".
										codeBuffer_JQ_FANGHUO.append("'").append(hashMap.get("code")).append("',");
										continue;
									}
									if (detail.contains("爆炸")) {
										codeBuffer_JQ_BAOZHA.append("'").append(hashMap.get("code")).append("',");
										continue;
									}
								}
							}
						}
					}
				}
			}
			// 截掉最后的逗号
			codeBuffer_JQ_FANGHUO = trimComma(codeBuffer_JQ_FANGHUO);
			// 截掉最后的逗号
			codeBuffer_JQ_BAOZHA = trimComma(codeBuffer_JQ_BAOZHA);

			// queryXF reads the lists back under these same two keys.
			codeMap.put("放火", codeBuffer_JQ_FANGHUO.toString());
			codeMap.put("爆炸", codeBuffer_JQ_BAOZHA.toString());

		} catch (Exception e) {
			log.error("字典查询失败..");
			// Any failure, including a missing data source, is rethrown with only the original
			// message; the connection is still closed in the finally block.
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
	 * 去掉最后的逗号
	 * @param sb
	 * @return
	 */
	private StringBuffer trimComma(StringBuffer sb) {
		// Removes at most one comma, and only when it is the last character; an empty buffer is
		// returned unchanged.
		if (sb.length() > 0) {
			if (sb.lastIndexOf(",") == sb.length() - 1) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		return sb;
	}

	/**
	 * 查询二类消防，生成统计数据
	 * @return
	 * @throws ServiceException 
	 */
	private List<Elxf> queryXF(Map<String, String> codes, String ymd) throws ServiceException {
		log.debug("准备开始统计 二类消防...");
		List<Elxf> list = new ArrayList<Elxf>();

		Connection conn = null;
		String sql = "";

		try {
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_yb_asj_jq");
			if (ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（t_yb_asj_jq）");
			}

			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());

			// Counts incidents per department and code whose SLJJSJ falls in the day, from
			// 00:00:00 to 23:59:59 inclusive.
			sql = "select departmentcode,ab, count(1) as count " + "from yb_asj_jq where 1=1 and "
					+ "SLJJSJ >= to_date('" + ymd + " 00:00:00','yyyy-mm-dd hh24:mi:ss') and "
					+ "SLJJSJ <= to_date('" + ymd + " 23:59:59','yyyy-mm-dd hh24:mi:ss')"
					+ " group by departmentcode,ab order by departmentcode";

			log.debug("sql：" + sql);

			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);

			if (rows != null && rows.size() > 0) {
				String JQ_FANGHUO = codes.get("放火");
				log.debug("JQ_FANGHUO（放火）：" + JQ_FANGHUO);
				String JQ_BAOZHA = codes.get("爆炸");
				log.debug("JQ_BAOZHA（爆炸）：" + JQ_BAOZHA);
				// Used as a set of the distinct department codes found in the day's rows.
				Map<String, String> departmentCodeMap = new HashMap<String, String>();
				for (Map<String, String> row : rows) {
					String departmentCode = row.get("departmentcode");
					if (!departmentCodeMap.containsKey(departmentCode)) {
						departmentCodeMap.put(departmentCode, departmentCode);
					}
				}

				if (departmentCodeMap != null && departmentCodeMap.size() > 0) {
					// Each department gets one record, even when none of its codes match either
					// category (both counts zero); departments with no incidents that day get
					// none.
					for (String key : departmentCodeMap.keySet()) {
						long fanghuoCount = 0;
						long baozhaCount = 0;
						for (HashMap<String, String> row : rows) {
							String departmentCode = row.get("departmentcode");
							if (key.equals(departmentCode)) {
								if (row.containsKey("ab")) {
									String value = row.get("ab");
									if (value != null && !"".equals(value)) {
										if (row.containsKey("count")) {
											long sl = Long.parseLong(row.get("count"));
											// 同一单位可能有多个编码属于同一类，需累加
											if (JQ_FANGHUO.contains("'" + value + "'")) {
												fanghuoCount += sl;
												continue;
											}
											if (JQ_BAOZHA.contains("'" + value + "'")) {
												baozhaCount += sl;
												continue;
											}
										}
									}
								}
							}
						}

						// Year, month and day are stored as text taken from ymd, so they match the
						// values delete compares against.
						String[] array = ymd.split("-");
						String year = array[0];
						String month = array[1];
						String day = array[2];
						Elxf elxf = new Elxf();
						elxf.setId(UUID.randomUUID().toString());
						elxf.setYear(year);
						elxf.setMonth(month);
						elxf.setDay(day);
						elxf.setOrg(key);
						elxf.setFhNum(fanghuoCount);
						elxf.setBzNum(baozhaCount);
						list.add(elxf);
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

		log.debug("二类消防统计完毕...");

		return list;
	}

	/**
	 * 将每天的统计结果插入汇总表
	 * @param elxfs
	 * @throws ServiceException 
	 */
	private void create(List<Elxf> elxfs) throws ServiceException {
		// An empty or null list inserts nothing and does not look up the data source.
		if (elxfs != null && elxfs.size() > 0) {
			Connection conn = null;
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_elxfhz");
			if (ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（t_elxfhz）");
			}
			try {
				ArrayList<String> sqls = new ArrayList<String>();
				OutsideTable outsideTable = ots.get(0);
				conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
				for (Elxf elxf : elxfs) {
					String id = elxf.getId();
					String year = elxf.getYear();
					String month = elxf.getMonth();
					String day = elxf.getDay();
					String org = elxf.getOrg();
					long fhNum = elxf.getFhNum();
					long bzNum = elxf.getBzNum();
					
					// Text columns are quoted in the statement, while the two counts are written
					// as plain numbers; all statements for the day go to the database in one
					// batch.
					String sql = "insert into t_elxfhz "
							+ "(id, year, month, day, org, fhnum, bznum) "
							+ "values ('" + id + "', '" + year + "', '" + month + "', "
							+ "'" + day + "', '" + org + "', " + fhNum + ", " + bzNum + ")";
					
					sqls.add(sql);
				}
				DBUtil.executeBatchUpdate(conn, sqls);
			} catch (Exception e) {
				log.error("插入失败：" + e.getMessage());
				throw new ServiceException(e.getMessage());
			}
		}
	}
	
	private void delete(String ymd) throws ServiceException {
		log.debug("准备开始删除二类消防汇总表已经存在的同日数据...");
		Connection conn = null;
		List<OutsideTable> ots = fmDao.getAvailableOutDS("t_elxfhz");
		// A missing t_elxfhz data source throws here, before anything is deleted.
		if (ots != null && ots.size() >= 1) {
			try {
				OutsideTable outsideTable = ots.get(0);
				conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
				String[] array = ymd.split("-");
				String year = array[0];
				String month = array[1];
				String day = array[2];
				// Rows are matched by exact text, so month "8" does not match rows stored with
				// month "08".
				String sql = "delete from t_elxfhz t where "
						+ "t.year = '" + year + "' and "
						+ "t.month = '" + month + "' and "
						+ "t.day = '" + day + "'";
				log.debug("sql：" + sql);
				DBUtil.executeSql(conn, sql);
			} catch (Exception e) {
				log.error("删除失败：" + e.getMessage());
				throw new ServiceException(e.getMessage());
			}
		} else {
			throw new ServiceException("未找到对应数据源（t_elxfhz）");
		}
		log.debug("删除二类消防汇总表已经存在的同日数据完成...");
	}
}
