/*
 * Rebuilds a per-day, per-department summary of five case categories for one whole month. process
 * parses the year and month out of the worksheet's condition string into the two instance fields
 * and loads each category's case codes once through queryCodes. It then runs queryAJ, delete and
 * create, in that order, for every day of the month. queryAJ counts the day's cases by department
 * and case code and maps each code to its category; delete clears that day's summary rows and
 * create inserts the new ones. Each step opens its own pooled connection to an outside data source
 * looked up by name.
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
 * 五类案件汇总（区域）
 *
 */
public class WlajhzQy implements WorkFlow {
	private static final Logger log = LoggerFactory.getLogger(WlajhzQy.class);
	
	/**
	 * Shared by all instances; every step looks up its data source through it and uses only the
	 * first entry returned.
	 */
	private static final FieldMappingDao fmDao = DaoService.getFieldMappingDao();

	/**
	 * Set only by getYeaMonthByCondition, and only when the condition names c_year or c_month, so
	 * a value from an earlier call on the same instance stays if a later condition omits it; an
	 * empty value makes getDateByYearAndMonth return null.
	 */
	public String year = "";
	public String month = "";
	
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入五类案件手工全月统计汇总业务...");
		String condition = sheet.getQueryParameters().getCondition();
		log.debug("condition : " + condition);
		
		// Must run before getDateByYearAndMonth, which reads the fields this fills.
		getYeaMonthByCondition(condition);
		log.debug("year：" + year + "，month：" + month);
		
		//查询案件编码
		Map<String, String> codes = queryCodes();
		//查询指定月份第一天日期和最后一天日期
		Date date = getDateByYearAndMonth(this.year, this.month);
		// A null date means year or month was missing, not numeric or out of range such as month
		// 13, so nothing is deleted or written for any day.
		if(date != null) {
			String strFirstDay = DateUtil.getFirstdayOfMonth(date);//yyyy-MM-dd
			log.debug("全月第一天：" + strFirstDay);
			String strLastDay = DateUtil.getLastdayOfMonth(date);//yyyy-MM-dd
			log.debug("全月最后一天：" + strLastDay);
			
			// Only the day part of each yyyy-MM-dd string bounds the loop; if the last day string
			// is 2021-02-28 the loop runs 1 to 28.
			String strFirstNum = strFirstDay.split("-")[2].trim();
			String strLastNum = strLastDay.split("-")[2].trim();
			
			
			int firstDay = Integer.parseInt(strFirstNum);
			int lastDay = Integer.parseInt(strLastNum);
			
			// Days run in order; a ServiceException from any step ends the loop, leaving earlier
			// days already rewritten and later days untouched.
			for(int i = firstDay ; i <= lastDay ; i++) {
				String day = "";
				if(i < 10) {
					day = "0" + String.valueOf(i);
				} else {
					day = String.valueOf(i);
				}
				// Only the day is padded to two digits; month keeps the condition's own text, so
				// c_month='3' gives 2021-3-05 and stores month '3', not '03'.
				String ymd = this.year + "-" + this.month + "-" + day;
				// The day is counted before its old rows are deleted, so a failing count leaves
				// that day's existing summary in place; delete runs even when the count is empty,
				// leaving a day without cases with no rows.
				log.debug("准备处理日期  ymd：" + ymd);
				
				//统计五类案件
				List<Wlaj> wlajs = queryAJ(codes, ymd);
				
				//删除
				delete(ymd);
				
				//添加五类案件信息
				create(wlajs);
				
			}
		} else {
			throw new ServiceException("参数异常");
		}
		
		log.debug("五类案件手工全月统计汇总业务结束...");
		
	}
	private void getYeaMonthByCondition(String condition) throws ServiceException {
		if(HelpFunction.isEmpty(condition)) {
			throw new ServiceException("参数不能为空");
		}
		// The condition must contain 'and' after its first character, e.g. c_year='2021' and
		// c_month='02'; a condition naming only c_year or only c_month is rejected.
		int index = condition.indexOf("and");
		if(index <= 0) {
			throw new ServiceException("参数异常");
		}
		// Splitting on the bare text 'and' also splits inside any name or value containing it. An
		// empty name or value stops parsing at once, leaving later pairs unread.
		String[] tempArray1 = condition.split("and");
		for(int i = 0 ; i < tempArray1.length ; i++) {
			String tempCondition = tempArray1[i].trim();
			String[] tempArray2 = tempCondition.split("=");
			String name = tempArray2[0].trim();
			String value = tempArray2[1].trim();
			if(HelpFunction.isEmpty(name) || HelpFunction.isEmpty(value)) {
				return;
			}
			if("c_year".equals(name)) {
				// Single quotes are stripped, so '2021' becomes 2021.
				this.year = value.replace("'", "").trim();
			}
			if("c_month".equals(name)) {
				this.month = value.replace("'", "").trim();
			}
		}
	}
	private Date getDateByYearAndMonth(String year, String month){
		if(year == null || month == null || !year.matches("\\d+") || !month.matches("\\d+")) {
			log.debug("年份或月份不是数字：" + year + "，" + month + ".");
			return null;
		}
		String strDate = year + "-" + month + "-01";
		log.debug("拼装出的日期：" + strDate + ".");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Non-lenient parsing rejects out-of-range parts such as month 00 or 13; the parse error
		// is printed and null is returned.
		sdf.setLenient(false);
        try {
			return sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 查询案件编码
	 * @return Map<String, String>
	 * @throws ServiceException ServiceException
	 */
	private Map<String, String> queryCodes() throws ServiceException {
		Connection conn = null;
		Map<String, String> codeMap = new HashMap<String, String>();
		try {
			List<OutsideTable> ots = fmDao.getAvailableOutDS("jzzdb");
			if(ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（jzzdb）");
			}
			
			OutsideTable outsideTable = ots.get(0);
			
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("select * from ").append(outsideTable.getOutDataObject()).append(" where 1=1");
			// AND binds tighter than OR, so this also returns rows of any kind whose detail
			// contains one of the keywords; the loop below keeps only kind B_ASJ_XSAB.
			sqlBuffer.append(" and kind='").append("B_ASJ_XSAB").append("'");
			//绑架
			sqlBuffer.append(" or detail like '").append("%绑架%").append("'");
			//故意伤害
			sqlBuffer.append(" or detail like '").append("%故意伤害%").append("'");
			//强奸
			sqlBuffer.append(" or detail like '").append("%强奸%").append("'");
			//杀人
			sqlBuffer.append(" or detail like '").append("%杀人%").append("'");
			//诈骗
			sqlBuffer.append(" or detail like '").append("%诈骗%").append("'");
			
			String sql = sqlBuffer.toString();
			log.debug("查询编码sql语句：" + sql);
			
			StringBuffer codeBuffer_AJ_BANGJIA = new StringBuffer();
			StringBuffer codeBuffer_AJ_GUYISHANGHAI = new StringBuffer();
			StringBuffer codeBuffer_AJ_QIANGJIAN = new StringBuffer();
			StringBuffer codeBuffer_AJ_SHAREN = new StringBuffer();
			StringBuffer codeBuffer_AJ_ZHAPIAN = new StringBuffer();
			
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, false);
			if(rows != null && rows.size() > 0) {
				for(HashMap<String, String> row : rows) {
					if(row.containsKey("kind")) {
						String value = row.get("kind");
						if(value != null && !"".equals(value) && value.equals("B_ASJ_XSAB")) {
							if(row.containsKey("detail")) {
								String detail = row.get("detail");
								// The first matching keyword wins, in the order 杀人, 故意伤害, 强奸, 绑架,
								// 诈骗, so a detail naming both 绑架 and 杀人 counts only as 杀人. Each
								// code is appended as 'code', building e.g. 'A01','A02', with the
								// final comma trimmed below.
								if(detail.contains("杀人")) {
									codeBuffer_AJ_SHAREN.append("'").append(row.get("code")).append("',");
								} else if(detail.contains("故意伤害")) {
									codeBuffer_AJ_GUYISHANGHAI.append("'").append(row.get("code")).append("',");
								} else if(detail.contains("强奸")) {
									codeBuffer_AJ_QIANGJIAN.append("'").append(row.get("code")).append("',");
								} else if(detail.contains("绑架")) {
									codeBuffer_AJ_BANGJIA.append("'").append(row.get("code")).append("',");
								} else if(detail.contains("诈骗")) {
									codeBuffer_AJ_ZHAPIAN.append("'").append(row.get("code")).append("',");
								}
							}
						}
					}
				}
			}
			
			codeBuffer_AJ_BANGJIA = trimComma(codeBuffer_AJ_BANGJIA);
			codeBuffer_AJ_GUYISHANGHAI = trimComma(codeBuffer_AJ_GUYISHANGHAI);
			codeBuffer_AJ_QIANGJIAN = trimComma(codeBuffer_AJ_QIANGJIAN);
			codeBuffer_AJ_SHAREN = trimComma(codeBuffer_AJ_SHAREN);
			codeBuffer_AJ_ZHAPIAN = trimComma(codeBuffer_AJ_ZHAPIAN);
			
			// All five keys are always put; a category with no codes maps to an empty string,
			// which the contains checks in queryAJ never match.
			codeMap.put("绑架", codeBuffer_AJ_BANGJIA.toString());
			codeMap.put("故意伤害", codeBuffer_AJ_GUYISHANGHAI.toString());
			codeMap.put("强奸", codeBuffer_AJ_QIANGJIAN.toString());
			codeMap.put("杀人", codeBuffer_AJ_SHAREN.toString());
			codeMap.put("诈骗", codeBuffer_AJ_ZHAPIAN.toString());
			
		} catch (Exception e) {
			log.error("字典查询失败..");
			// Any failure, including the missing data source thrown above, is rethrown as a
			// ServiceException carrying only the message; the finally block closes the connection
			// and ignores close errors.
			throw new ServiceException(e.getMessage());
		} finally {
			if(conn != null) {
				try {
					conn.close();
				} catch(Exception e1) {
				}
				conn = null;
			}
		}
		return codeMap;
	}
	private StringBuffer trimComma(StringBuffer sb) {
		if(sb.length() > 0) {
			// Removes at most one trailing comma, in place, and returns the same buffer; an empty
			// buffer comes back unchanged.
			if(sb.lastIndexOf(",") == sb.length() - 1) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		return sb;
	}
	/**
	 * 查询五类案件
	 * @param codes 案件编码
	 * @return List<Wlaj>
	 * @throws ServiceException ServiceException
	 */
	private List<Wlaj> queryAJ(Map<String, String> codes, String ymd) throws ServiceException {
		log.debug("准备开始统计五类案件...");
		
		List<Wlaj> list = new ArrayList<Wlaj>();
		
		Connection conn = null;
		try {
			// The source is looked up as t_yb_asj_aj, but the query below names table yb_asj_aj
			// directly rather than the source's data object.
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_yb_asj_aj");
			if(ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（t_yb_asj_aj）");
			}
			
			OutsideTable outsideTable = ots.get(0);
			
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			
			StringBuffer sqlBuffer = new StringBuffer();
			// Counts the day's cases per department and case code ab, with SLJJSJ bounded
			// inclusively by 00:00:00 and 23:59:59 of ymd.
			sqlBuffer.append("select departmentcode,ab, count(1) as count from ")
			.append("yb_asj_aj").append(" where 1=1")
			.append(" and SLJJSJ >= to_date('").append(ymd).append(" 00:00:00','yyyy-mm-dd hh24:mi:ss')");
			sqlBuffer.append(" and SLJJSJ <= to_date('").append(ymd).append(" 23:59:59','yyyy-mm-dd hh24:mi:ss')");
			sqlBuffer.append(" group by departmentcode,ab")
			.append(" order by departmentcode");
			
			String sql = sqlBuffer.toString();
			log.debug("sql：" + sql);
			
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);
			if(rows != null && rows.size() > 0) {
				
				log.debug("AJ_SHAREN（杀人）：" + codes.get("杀人"));
				log.debug("AJ_GUYISHANGHAI（故意伤害）：" + codes.get("故意伤害"));
				log.debug("AJ_QIANGJIAN（强奸）：" + codes.get("强奸"));
				log.debug("AJ_BANGJIA（绑架）：" + codes.get("绑架"));
				log.debug("AJ_ZHAPIAN（诈骗）：" + codes.get("诈骗"));
				
				//统计departmentcode
				Map<String, String> departmentCodeMap = new HashMap<String, String>();
				// The map serves as a set of distinct department codes; each department then
				// rescans all rows, so work grows with departments times rows.
				for(Map<String, String> row : rows) {
					String departmentCode = row.get("departmentcode");
					if(!departmentCodeMap.containsKey(departmentCode)) {
						departmentCodeMap.put(departmentCode, departmentCode);
					}
				}
				if(departmentCodeMap != null && departmentCodeMap.size() > 0) {
					for(String key : departmentCodeMap.keySet()) {
						long sharenCount = 0;
						long guyishanghaiCount = 0;
						long qiangjianCount = 0;
						long bangjiaCount = 0;
						long zhapianCount = 0;
						for(HashMap<String, String> row : rows) {
							String departmentCode = row.get("departmentcode");
							if(key.equals(departmentCode)) {
								if(row.containsKey("ab")) {
									String value = row.get("ab");
									if(value != null && !"".equals(value)) {
										if(row.containsKey("count")) {
											// Example: rows (D1, X, 3) and (D1, Y, 2), with X
											// listed under 杀人 and Y in no list, give D1 a
											// sharenCount of 3, and Y's 2 cases are not counted.
											long sl = Long.parseLong(row.get("count"));
											// ab is matched as a whole quoted code within each
											// code list, in the same category order as queryCodes, so
											// each group row adds to at most one count.
											String quoted = "'" + value + "'";
											if(codes.get("杀人").contains(quoted)) {
												sharenCount += sl;
											} else if(codes.get("故意伤害").contains(quoted)) {
												guyishanghaiCount += sl;
											} else if(codes.get("强奸").contains(quoted)) {
												qiangjianCount += sl;
											} else if(codes.get("绑架").contains(quoted)) {
												bangjiaCount += sl;
											} else if(codes.get("诈骗").contains(quoted)) {
												zhapianCount += sl;
											}
										}
									}
								}
							}
						}
						// Every department with at least one row that day gets one record, even
						// when all five counts stay 0; departments with no rows get none. Year,
						// month and day come from ymd, so they match the strings delete compares.
						String[] array = ymd.split("-");
						String year = array[0];
						String month = array[1];
						String day = array[2];
						Wlaj wlaj = new Wlaj();
						// A fresh random id per record, so rerunning a day inserts new ids after
						// delete has cleared the old rows.
						wlaj.setId(UUID.randomUUID().toString());
						wlaj.setYear(year);
						wlaj.setMonth(month);
						wlaj.setDay(day);
						wlaj.setOrg(key);
						wlaj.setSrNum(sharenCount);
						wlaj.setGyshNum(guyishanghaiCount);
						wlaj.setQjNum(qiangjianCount);
						wlaj.setBjNum(bangjiaCount);
						wlaj.setZpNum(zhapianCount);
						list.add(wlaj);
					}
				}
			}
		} catch(Exception e) {
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		} finally {
			if(conn != null) {
				try {
					conn.close();
				} catch(Exception e1) {
				}
				conn = null;
			}
		}
		
		log.debug("五类案件统计完毕...");
		
		return list;
	} 
	/**
	 * 添加五类案件信息
	 * @param wlajs 五类案件信息
	 * @throws ServiceException ServiceException
	 */
	private void create(List<Wlaj> wlajs) throws ServiceException {
		// An empty list returns before any data source lookup or connection.
		if(wlajs == null || wlajs.size() <= 0) {
			return;
		}
		Connection conn=null;
		List<OutsideTable> ots = fmDao.getAvailableOutDS("t_wlajhz");
		if(ots == null || ots.size() < 1) {
			throw new ServiceException("未找到对应数据源（t_wlajhz）");
		}
		try {
			ArrayList<String> sqls = new ArrayList<String>();
			
			OutsideTable outsideTable = ots.get(0);
			
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			
			for(Wlaj wlaj : wlajs) {
				String id = wlaj.getId();
				String year = wlaj.getYear();
				String month = wlaj.getMonth();
				String day = wlaj.getDay();
				String org = wlaj.getOrg();
				long srNum = wlaj.getSrNum();
				long gyshNum = wlaj.getGyshNum();
				long qjNum = wlaj.getQjNum();
				long bjNum = wlaj.getBjNum();
				long zpNum = wlaj.getZpNum();
				
				// Values are inlined as text: the five counts unquoted, the other columns
				// single-quoted.
				String sql = "insert into t_wlajhz (id, year, month, day, org, srnum, gyshnum, qjnum, bjnum, zpnum) values ('"
				+ id + "', '" + year + "', '" + month + "', '" + day + "', '" + org + "', " + srNum + ", " + gyshNum + ", "
				+ qjNum + ", " + bjNum + ", " + zpNum + ")";
				
				sqls.add(sql);
				
			}
			// All inserts for the day go to the database in one batch call.
			DBUtil.executeBatchUpdate(conn, sqls);
		}catch(Exception e) {
			log.error("添加失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}
	}
	/**
	 * 删除五类案件汇总表已经存在的同日数据
	 * @throws ServiceException ServiceException
	 */
	private void delete(String ymd) throws ServiceException {
		
		log.debug("准备开始删除五类案件汇总表已经存在的同日数据...");
		
		Connection conn = null;
		List<OutsideTable> ots = fmDao.getAvailableOutDS("t_wlajhz");
		if(ots == null || ots.size() < 1) {
			throw new ServiceException("未找到对应数据源（t_wlajhz）");
		}
		try {
			
			OutsideTable outsideTable = ots.get(0);
			
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			
			String[] array = ymd.split("-");
			String year = array[0];
			String month = array[1];
			String day = array[2];
			
			// Matches year, month and day as exact strings, so it removes only rows written in the
			// same text format that create uses.
			String sql = "delete from t_wlajhz t where t.year = '" + year + "' and t.month = '" + month + "' and t.day = '" + day + "'";
			log.debug("sql：" + sql);
			DBUtil.executeSql(conn, sql);
		} catch(Exception e) {
			log.debug("删除失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}
		
		log.debug("删除五类案件汇总表已经存在的同日数据完成...");
	}
}
