/*
 * Builds the daily per-department summary of five case categories and writes it to t_wlajhz. A
 * dictionary query first yields, for each category, a string of quoted case codes. For yesterday's
 * date, case counts grouped by department and case code are read from yb_asj_aj. Each code is
 * matched against those strings and added to its department's totals. Existing rows for that date
 * are deleted, and one new row per department is inserted. Each step opens its own connection to
 * the data source found for its table.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 五类案件统计
 * 
 *
 */
public class Wlajhz implements WorkFlow {

	private final static Logger log = LoggerFactory.getLogger(Wlajhz.class);
	
	private static final FieldMappingDao fmDao = DaoService.getFieldMappingDao();
	
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		// The steps must run in this order. The codes are needed to classify counts, and the
		// delete must come before the insert so that a rerun on the same day replaces rows instead
		// of duplicating them. If any step throws, the later steps do not run.
		log.debug("进入五类案件统计日汇总业务...");
		//查询关注案件的code
		Map<String, String> codes = queryCodes();
		//前一天日期
		String ymd = getNowYmd();
		//查询aj表数据
		List<Wlaj> wlajs = queryAJ(codes, ymd);
		//删除数据库中已经存在的同日记录
		delete(ymd);
		//插入结果集
		create(wlajs);
		log.debug("五类案件统计日汇总业务结束...");
	} 

	/**
	 * 查询字典表，获取关注案件编码
	 * 
	 * @return
	 * @throws ServiceException 
	 */
	private Map<String, String> queryCodes() throws ServiceException{
		// Returns a map from each category name to a list like 'c1','c2'. A category with no
		// matching codes maps to "".
		Connection conn = null;
		//案件code
		Map<String, String> codeMap = new HashMap<String, String>();
		try {
			//查找字典表数据源
			List<OutsideTable> ots = fmDao.getAvailableOutDS("jzzdb");
			if (ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（jzzdb）");
			}
			//建立连接,开始查询
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			//查询sql
			StringBuffer sqlBuffer = new StringBuffer();
			// The dictionary table name comes from the data source configuration; it is not fixed
			// in the SQL.
			sqlBuffer.append("select * from ").append(outsideTable.getOutDataObject()).append(" where 1=1");
			// AND binds tighter than OR, so the query returns rows of kind B_ASJ_XSAB plus any row
			// whose detail contains one of the five terms. The loop below then keeps only kind
			// B_ASJ_XSAB.
			sqlBuffer.append(" and kind='").append("B_ASJ_XSAB").append("'");
			sqlBuffer.append(" or detail like '").append("%绑架%").append("'");
			sqlBuffer.append(" or detail like '").append("%故意伤害%").append("'");
			sqlBuffer.append(" or detail like '").append("%强奸%").append("'");
			sqlBuffer.append(" or detail like '").append("%杀人%").append("'");
			sqlBuffer.append(" or detail like '").append("%诈骗%").append("'");
			String sql = sqlBuffer.toString();
			log.debug("查询编码sql语句：" + sql);
			//分类别
			StringBuffer codeBuffer_AJ_BANGJIA = new StringBuffer();
			StringBuffer codeBuffer_AJ_GUYISHANGHAI = new StringBuffer();
			StringBuffer codeBuffer_AJ_QIANGJIAN = new StringBuffer();
			StringBuffer codeBuffer_AJ_SHAREN = new StringBuffer();
			StringBuffer codeBuffer_AJ_ZHAPIAN = new StringBuffer();
			//开始查询
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, false);
			if (rows != null && rows.size() > 0)
			{
				for (HashMap<String, String> row : rows)
				{
					//根据名称查code
					if(row.containsKey("kind")){
						//kind
						String value = row.get("kind");
						if(value != null && "".equals(value) == false){
							if(value.equals("B_ASJ_XSAB")){
								//名称
								if(row.containsKey("detail")){
									String detail = row.get("detail");
									// The checks run in this order and only the first match
									// counts. A detail that contains both 杀人 and 诈骗 is filed only
									// under 杀人.
									if(detail.contains("杀人")){
										// Each code is appended as 'code', with a trailing comma.
										// After trimComma the string reads 'c1','c2'.
										codeBuffer_AJ_SHAREN.append("'").append(row.get("code")).append("',");
									}
									else if(detail.contains("故意伤害")){
										codeBuffer_AJ_GUYISHANGHAI.append("'").append(row.get("code")).append("',");
									}
									else if(detail.contains("强奸")){
										codeBuffer_AJ_QIANGJIAN.append("'").append(row.get("code")).append("',");
									}
									else if(detail.contains("绑架")){
										codeBuffer_AJ_BANGJIA.append("'").append(row.get("code")).append("',");
									}
									else if(detail.contains("诈骗")){
										codeBuffer_AJ_ZHAPIAN.append("'").append(row.get("code")).append("',");
									}
								}
							}
						}
					}
				}
			}
			//去逗号
			codeBuffer_AJ_BANGJIA = trimComma(codeBuffer_AJ_BANGJIA);
			codeBuffer_AJ_GUYISHANGHAI = trimComma(codeBuffer_AJ_GUYISHANGHAI);
			codeBuffer_AJ_QIANGJIAN = trimComma(codeBuffer_AJ_QIANGJIAN);
			codeBuffer_AJ_SHAREN = trimComma(codeBuffer_AJ_SHAREN);
			codeBuffer_AJ_ZHAPIAN = trimComma(codeBuffer_AJ_ZHAPIAN);
			//结果
			codeMap.put("绑架", codeBuffer_AJ_BANGJIA.toString());
			codeMap.put("故意伤害", codeBuffer_AJ_GUYISHANGHAI.toString());
			codeMap.put("强奸", codeBuffer_AJ_QIANGJIAN.toString());
			codeMap.put("杀人", codeBuffer_AJ_SHAREN.toString());
			codeMap.put("诈骗", codeBuffer_AJ_ZHAPIAN.toString());
		} catch (Exception e) {
			log.error("字典查询失败..");
			throw new ServiceException(e.getMessage());
		} finally {
			if (conn != null) {
				try {conn.close();} catch(Exception ee) {}; 
				conn = null;
			}
		}
		//返回  
		return codeMap;
	}

	/**
	 * 获取前一天的年月日   yyyy-MM-dd
	 * 
	 * @return
	 */
	private String getNowYmd(){
		// Uses the JVM's default time zone, so "yesterday" follows the server clock.
		String ymd = "";
		Date now = new Date();
		//日期
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
	    //昨天
		calendar.add(Calendar.DATE, -1);
		//处理
		Date time = calendar.getTime();
		// The yyyy-MM-dd pattern pads each part to a fixed width; queryAJ and delete split on "-"
		// and need exactly three parts.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ymd = sdf.format(time);
		//返回  yyyy-mm-dd
		return ymd;
	}
	
	/**
	 * 去除字符串尾部的 ","
	 * 
	 * @return
	 */
	private StringBuffer trimComma(StringBuffer sb){
		// Removes at most one trailing comma: 'a','b', becomes 'a','b'. An empty buffer is
		// returned unchanged.
		if(sb.length() > 0 && sb.lastIndexOf(",") == sb.length() - 1){
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb;
	}
	
	/**
	 * 查询五类案件  抛出异常
	 * @throws ServiceException 
	 */
	private List<Wlaj> queryAJ(Map<String, String> codes, String ymd) throws ServiceException{
		log.debug("准备开始统计五类案件...");
		//结果集
		List<Wlaj> list = new ArrayList<Wlaj>();
		Connection conn = null;
		try {
			//查找数据源
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_yb_asj_aj");
			if (ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（t_yb_asj_aj）");
			}
			//建立连接,开始查询
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			//查询sql
			String sql = "select departmentcode,ab, count(1) as count from yb_asj_aj where 1=1 and SLJJSJ >= to_date('" + ymd + " 00:00:00','yyyy-mm-dd hh24:mi:ss') and SLJJSJ <= to_date('" + ymd + " 23:59:59','yyyy-mm-dd hh24:mi:ss') group by departmentcode,ab order by departmentcode";
			log.debug("sql：" + sql);
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);
			//结果处理
			if (rows != null && rows.size() > 0)
			{
				log.debug("AJ_SHAREN（杀人）：" + codes.get("杀人"));
				log.debug("AJ_GUYISHANGHAI（故意伤害）：" + codes.get("故意伤害"));
				log.debug("AJ_QIANGJIAN（强奸）：" + codes.get("强奸"));
				log.debug("AJ_BANGJIA（绑架）：" + codes.get("绑架"));
				log.debug("AJ_ZHAPIAN（诈骗）：" + codes.get("诈骗"));
				//第一步：将数据库查询结果中的部门编码进行排重
				Map<String, String> departmentCodeMap = new HashMap<String, String>();
				//重复的code
				for (Map<String, String> row : rows) {
					// The map collects distinct department codes. One Wlaj is built per entry, so
					// the output order follows HashMap iteration, not departmentcode order.
					String departmentCode = row.get("departmentcode");
					if(departmentCodeMap.containsKey(departmentCode) == false){
						departmentCodeMap.put(departmentCode, departmentCode);
					}
				}
				//去重后  才开始初始化结果集
				if(departmentCodeMap != null && departmentCodeMap.size() > 0){
					//遍历排重后的部门
					Iterator<String> iterator = departmentCodeMap.keySet().iterator();
					//遍历
					while(iterator.hasNext()){
						//部门key
						String key = iterator.next();
						//部门下各类统计值
						long sharenCount = 0;
						long guyishanghaiCount = 0;
						long qiangjianCount = 0;
						long bangjiaCount = 0;
						long zhapianCount = 0;
						//拼接
						for (HashMap<String, String> row : rows)
						{
							String departmentCode = row.get("departmentcode");
							//如果部门相同
							if(key.equals(departmentCode)){
								//案别
								if(row.containsKey("ab")){
									//案别编码
									String value = row.get("ab");
									if(value != null && "".equals(value) == false){
										//数量
										if(row.containsKey("count")){
											// Rows whose ab matches no category are counted
											// nowhere. For every department, the inner loop scans
											// all rows again.
											long sl = Long.parseLong(row.get("count"));
											//杀人
											if(codes.get("杀人").contains("'" + value + "'")){
												sharenCount += sl;
											}
											//故意伤害
											else if(codes.get("故意伤害").contains("'" + value + "'")){
												guyishanghaiCount += sl;
											}
											//强奸
											else if(codes.get("强奸").contains("'" + value + "'")){
												qiangjianCount += sl;
											}
											//绑架
											else if(codes.get("绑架").contains("'" + value + "'")){
												bangjiaCount += sl;
											}
											//诈骗
											else if(codes.get("诈骗").contains("'" + value + "'")){
												zhapianCount += sl;
											}
										}
									}
								}
							}
						}
						//日期ymd
						String[] array = ymd.split("-");
						// array[0..2] are the year, month and day strings that are stored. delete
						// later matches on these same three strings.
						String year = array[0];
						String month = array[1];
						String day = array[2];
						//封装wlaj
						Wlaj wlaj = new Wlaj();
						// Each row gets a random UUID as its id, so ids differ across reruns even
						// for the same department and day.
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
						//添加结果集
						list.add(wlaj);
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
		log.debug("五类案件统计完毕...");
		return list;
	}

	/**
	 * 插入结果集
	 * @param wlajs
	 * @throws ServiceException 
	 */
	private void create(List<Wlaj> wlajs) throws ServiceException {
		// An empty list inserts nothing. The date's rows have already been deleted, so that day
		// ends up with no rows.
		if(wlajs != null && wlajs.size() > 0){
			Connection conn = null;
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_wlajhz");
			if (ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（t_wlajhz）");
			}
			try {
				ArrayList<String> sqls = new ArrayList<String>();
				OutsideTable outsideTable = ots.get(0);
				conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
				//对象
				for(Wlaj wlaj : wlajs){
					//结果封装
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
					//插入sql
					String sql = "insert into t_wlajhz (id, year, month, day, org, srnum, gyshnum, qjnum, bjnum, zpnum) values " +
							"('" + id + "', '" + year + "', '" + month + "', '" + day + "', '" + org + "'," +
									" " + srNum + ", " + gyshNum + ", " + qjNum + ", " + bjNum + ", " + zpNum + ")";
					// All statements are collected first and then sent as one batch. Values are
					// concatenated directly into the SQL, and the counts are written as numeric
					// literals.
					sqls.add(sql);
				}
				//批量insert
				DBUtil.executeBatchUpdate(conn, sqls);
			} catch (Exception e) {
				// Both a failed connection and a failed batch are rethrown as a ServiceException
				// that carries only the message.
				log.error("插入失败：" + e.getMessage());
				throw new ServiceException(e.getMessage());
			}
		}
	}

	/**
	 * 删除五类案件汇总表已经存在的同日数据
	 * 
	 * @param ymd
	 * @throws ServiceException 
	 */
	private void delete(String ymd) throws ServiceException {
		// Removes every row for the date regardless of org, so a rerun rebuilds the whole day.
		log.debug("准备开始删除五类案件汇总表已经存在的同日数据...");
		Connection conn = null;
		//查找数据源
		List<OutsideTable> ots = fmDao.getAvailableOutDS("t_wlajhz");
		// A missing data source throws and stops process. A failure of the delete itself also
		// throws and stops process before the insert.
		if (ots == null || ots.size() < 1) {
			throw new ServiceException("未找到对应数据源（t_wlajhz）");
		}
		try {
			//建立连接,开始查询
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			//ymd
			String[] array = ymd.split("-");
			// Splits yyyy-MM-dd into the same zero-padded year, month and day strings that create
			// writes, so the delete matches exactly the rows a previous run inserted.
			String year = array[0];
			String month = array[1];
			String day = array[2];
			//删除sql
			String sql = "delete from t_wlajhz t where t.year = '" + year + "' and t.month = '" + month + "' and t.day = '" + day + "'";
			log.debug("sql：" + sql);
			// Any exception here, from the connection or from the statement, is rethrown as
			// ServiceException.
			DBUtil.executeSql(conn, sql);
		} catch (Exception e) {
			log.error("删除失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}
		log.debug("删除五类案件汇总表已经存在的同日数据完成...");
	}

}
