/*
 * Builds yesterday's per-department count of arson and explosion alerts and rewrites those rows in
 * t_elxfhz. process loads the alert-type codes from a dictionary source, groups yesterday's alert
 * records by department and type code, and sums the counts into one Elxf per department. It then
 * deletes any existing rows for that date and inserts the new ones, so a rerun on the same day
 * replaces that date's rows instead of duplicating them. The code map from queryCodes, keyed by 放火
 * and 爆炸, is the only link between the dictionary lookup and the counting.
 */
package com.ralvalor.drs.business.qd.jcgk.jrgz;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.drs.business.qd.DB2Util;
import com.ralvalor.drs.dao.FieldMappingDao;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 二类消防汇总。
 * <p>
 * 移动端添加-二类消防业务总结：
 * 从当日之前一天的接警数据中获取二类消防数据，其中，二类消防类型包括：放火和爆炸
 */
public class Elxfhz implements WorkFlow {

	private static final Logger log = LoggerFactory.getLogger(Elxfhz.class);

	private static final FieldMappingDao fmDao = DaoService.getFieldMappingDao();

	@Override
	public void process(WorkSheet sheet) throws ServiceException {

		log.debug("进入二类消防统计日汇总业务...");

		//1.查询字典表中对应的二类消防涉及到的code值集合
		Map<String, String> codes = queryCodes();

		//2.获取当前时间对应年月日的前一天
		String ymd = getNowYmd();

		//3.查询对应数据，并组装到Elxf对象中
		List<Elxf> elxfs = queryXF(codes, ymd);

		//2.1 删除已有当天的数据
		delete(ymd);

		//4.将elxfs对象添加到业务库中
		create(elxfs);

		log.debug("二类消防统计日汇总业务结束...");

	}

	/**
	 * Collects the code of each ASJ_JQ_01 dictionary row into one of two quoted, comma-separated
	 * lists, chosen by whether its detail mentions 放火 or 爆炸; codes 01 and 02 become '01','02'. The
	 * where clause joins its conditions with or, so rows of other kinds can come back, and the
	 * loop keeps only rows whose kind is ASJ_JQ_01.
	 */
	private Map<String, String> queryCodes() throws ServiceException {
		Connection conn = null;
		Map<String, String> codeMap = new HashMap<>();
		try {
			//初始化数据源
			List<OutsideTable> ots =  fmDao.getAvailableOutDS("jzzdb");
			if (ots == null || ots.size() < 1){
				throw new ServiceException("未找到对应数据源（jzzdb）");
			}
			OutsideTable outsideTable = ots.get(0);
			//初始化conn
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("select * from ").append(outsideTable.getOutDataObject()).append(" where 1=1");

			sqlBuffer.append(" and kind='").append("ASJ_JQ_01").append("'");
			sqlBuffer.append(" or detail like '").append("%放火%").append("'");
			sqlBuffer.append(" or detail like '").append("%爆炸%").append("'");
			String sql = sqlBuffer.toString();
			log.debug("查询编码sql语句：" + sql);

			StringBuffer codeBuffer_JQ_FANGHUO = new StringBuffer();
			StringBuffer codeBuffer_JQ_BAOZHA = new StringBuffer();
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, false);
			if (rows != null && rows.size() > 0){
				for (HashMap<String, String> row : rows){
					if (row.containsKey("kind")) {
						String value = row.get("kind");
						if (value != null && !"".equals(value)){
							if (value.equals("ASJ_JQ_01") && row.containsKey("detail")){
								String detail = row.get("detail");
								// A detail that contains both words goes only into the 放火 list,
								// because that branch is checked first.
								if (detail.contains("放火")){
									codeBuffer_JQ_FANGHUO.append("'").append(row.get("code")).append("',");
								}else if (detail.contains("爆炸")){
									codeBuffer_JQ_BAOZHA.append("'").append(row.get("code")).append("',");
								}
							}
						}
					}
				}
			}
			// trimComma removes the trailing comma left by the loop; if no code matched, the list
			// stays empty and later counts nothing.
			codeBuffer_JQ_FANGHUO = trimComma(codeBuffer_JQ_FANGHUO);
			codeBuffer_JQ_BAOZHA = trimComma(codeBuffer_JQ_BAOZHA);

			codeMap.put("放火", codeBuffer_JQ_FANGHUO.toString());
			codeMap.put("爆炸", codeBuffer_JQ_BAOZHA.toString());
		}catch (Exception e){
			log.error("字典查询失败..");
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
		return codeMap;
	}

	/**
	 * Returns yesterday's date in the default time zone as yyyy-MM-dd; Calendar.add rolls across
	 * month and year boundaries.
	 */
	private String getNowYmd() {
		String ymd = "";
		//1.获取当前时间（年月日）对应的前一天
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);//把当前时间赋给日历
		calendar.add(Calendar.DAY_OF_MONTH, -1);  //设置为前一天
		Date time = calendar.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ymd = sdf.format(time);
		return ymd;
	}

	/**
	 * 去掉StringBuffer最后一个逗号
	 * @param sb 原sb
	 * @return 新sb
	 */
	private StringBuffer trimComma(StringBuffer sb){
		//要求：sb ==> "'c1','c2','c3',"  ===> "'c1','c2','c3'"
		if (sb.length() > 0 && sb.lastIndexOf(",") == sb.length() - 1){
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb;
	}

	/**
	 * Counts yesterday's alerts per department and type code, grouped over SLJJSJ from 00:00:00 to
	 * 23:59:59 of ymd, then folds those rows into one Elxf per department. For each department it
	 * scans every row and adds the row's count to the arson or explosion total, depending on which
	 * code list holds its ab value. Returns an empty list when the query finds no rows.
	 */
	private List<Elxf> queryXF(Map<String, String> codes, String ymd) throws ServiceException {

		log.debug("准备开始统计 二类消防...");

		//存储所有组装后的放火、爆炸消防数据
		List<Elxf> list = new ArrayList<>();

		Connection conn = null;
		try {

			//初始化数据源
			List<OutsideTable> ots =  fmDao.getAvailableOutDS("t_yb_asj_jq");
			if (ots == null || ots.size() < 1){
				throw new ServiceException("未找到对应数据源（t_yb_asj_jq）");
			}
			OutsideTable outsideTable = ots.get(0);
			//初始化conn
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());

			//查询对应的二类消防数据
			String sql = "select departmentcode,ab, count(1) as count from yb_asj_jq where 1=1 and SLJJSJ >= to_date('" + ymd + " 00:00:00','yyyy-mm-dd hh24:mi:ss') and SLJJSJ <= to_date('" + ymd + " 23:59:59','yyyy-mm-dd hh24:mi:ss') group by departmentcode,ab order by departmentcode";
			log.debug("sql：" + sql);

			//执行查询
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);
			if (rows != null && rows.size() > 0){
				log.debug("JQ_FANGHUO（放火）：" + codes.get("放火"));
				log.debug("JQ_BAOZHA（爆炸）：" + codes.get("爆炸"));


				//获取查询结果中的departmentcode
				Map<String, String> departmentCodeMap = new HashMap<>();
				// This map serves as a set of distinct department codes. HashMap key order is
				// unspecified, so the resulting list is not in department order even though the
				// SQL sorts by departmentcode.
				for (Map<String, String> row : rows){
					String departmentCode = row.get("departmentcode");
					if (!departmentCodeMap.containsKey(departmentCode)){
						departmentCodeMap.put(departmentCode, departmentCode);
					}
				}


				if (departmentCodeMap != null && departmentCodeMap.size() > 0){
					for ( String key : departmentCodeMap.keySet() ){
						long fanghuoCount = 0;
						long baozhaCount = 0;
						for (HashMap<String, String> row : rows){
							String departmentCode = row.get("departmentcode");
							if (key.equals(departmentCode) && row.containsKey("ab")){
								String value = row.get("ab");
								if (value != null && !"".equals(value)){
									if (row.containsKey("count")){
										long sl = Long.parseLong(row.get("count"));
										// The match looks for the quoted code in the quoted code
										// list, for example ab c1 matches 'c1' in 'c1','c2'. A
										// category found in neither list is not counted.
										if (codes.get("放火").contains("'" + value + "'")){
											fanghuoCount += sl;
										}else if (codes.get("爆炸").contains("'" + value + "'")){
											baozhaCount += sl;
										}
									}
								}
							}
						}
						// ymd comes from getNowYmd as yyyy-MM-dd, so splitting on '-' yields year,
						// month and day. Month and day keep their leading zeros, such as 05, which
						// is the form delete matches on.
						String[] array = ymd.split("-");
						String year = array[0];
						String month = array[1];
						String day = array[2];
						Elxf elxf = new Elxf();
						// Each record gets a random UUID as its id, so ids differ on every run,
						// even for the same date and department.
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
		log.debug("二类消防统计完毕...");
		return list;
	}

	/**
	 * Builds one insert statement per Elxf and runs them all together through
	 * DBUtil.executeBatchUpdate. A null or empty list returns before the data source lookup.
	 */
	private void create(List<Elxf> elxfs) throws ServiceException {

		if (elxfs == null || elxfs.size() <= 0){
			return;
		}

		Connection conn = null;
		//初始化数据源
		List<OutsideTable> ots =  fmDao.getAvailableOutDS("t_elxfhz");
		if (ots == null || ots.size() < 1){
			throw new ServiceException("未找到对应数据源（t_elxfhz）");
		}
		try {
			ArrayList<String> sqls = new ArrayList<>();
			OutsideTable outsideTable = ots.get(0);
			//初始化conn
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			for (Elxf elxf : elxfs) {
				String id = elxf.getId();
				String year = elxf.getYear();
				String month = elxf.getMonth();
				String day = elxf.getDay();
				String org = elxf.getOrg();
				long fhNum = elxf.getFhNum();
				long bzNum = elxf.getBzNum();

				// The text columns are quoted and the two counts are written as bare numbers,
				// giving values ('<uuid>', 'yyyy', 'MM', 'dd', '<org>', 3, 1).
				String sql = "insert into t_elxfhz (id, year, month, day, org, fhnum, bznum) values ('" +
						id + "', '" +
						year + "', '" +
						month + "', '" +
						day + "', '" +
						org + "', " +
						fhNum + ", " +
						bzNum + ")";
				sqls.add(sql);
			}

			DBUtil.executeBatchUpdate(conn, sqls);
		}catch (Exception e){
			log.error("新增失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}
	}

	/**
	 * Deletes every t_elxfhz row whose year, month and day match ymd, across all orgs, so the
	 * following create can write the day's totals without duplicates. process calls it even when
	 * queryXF returned nothing, which leaves that date with no rows. A missing data source throws
	 * before any connection is opened.
	 */
	private void delete(String ymd) throws ServiceException {

		log.debug("准备开始删除二类消防汇总表已经存在的同日数据...");

		Connection conn = null;
		//初始化数据源
		List<OutsideTable> ots =  fmDao.getAvailableOutDS("t_elxfhz");
		if (ots == null || ots.size() < 1){
			throw new ServiceException("未找到对应数据源（t_elxfhz）");
		}else {
			try {
				OutsideTable outsideTable = ots.get(0);
				//初始化conn
				conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
				String[] array = ymd.split("-");
				String year = array[0];
				String month = array[1];
				String day = array[2];
				String sql = "delete from t_elxfhz t where t.year = '" + year + "' and t.month = '" + month + "' and t.day = '" + day + "'";
				log.debug("sql：" + sql);
				DBUtil.executeSql(conn, sql);
			}catch (Exception e){
				log.error("删除失败：" + e.getMessage());
				throw new ServiceException(e.getMessage());
			}
			log.debug("删除二类消防汇总表已经存在的同日数据完成...");
		}
	}
}
