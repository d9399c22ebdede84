/*
 * Builds a daily per-organization summary of four incident categories (theft, pickpocketing,
 * snatching, robbery) for the previous day. process runs the steps in order: queryCodes turns
 * dictionary rows into one quoted code list per category, getNowYmd gives yesterday as yyyy-MM-dd,
 * queryJQ counts that day's incidents per department and category, delete clears that date from
 * t_sljqhz, and create batch-inserts the new rows. Each database step looks up its data source by
 * name through fmDao, uses the first match, opens a pooled connection and closes it in finally.
 * Because the delete comes before the insert, a rerun for the same day replaces that day's rows,
 * and a day with no incidents is left with none.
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

public class Sljqhz implements WorkFlow{
	
	private static final Logger log = LoggerFactory.getLogger(Sljqhz.class);
	
	// 采集基准表dao
    private static final FieldMappingDao fmDao = DaoService.getFieldMappingDao();
    
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入四类警情统计日汇总业务...");
		// 获取 盗窃、扒窃、抢劫、抢夺 对应的字典
		Map<String, String> codes = queryCodes();
		// 前一天日期，年月日
		String ymd = getNowYmd();
		// 根据字典，来统计前一天盗窃、扒窃、抢劫、抢夺数量
		List<Sljq> sljqs = queryJQ(codes, ymd);
		// 删除前一天的汇总数据
		delete(ymd);
		// 批量插入四类警情汇总表
		create(sljqs);
		log.debug("四类警情统计日汇总业务结束...");
	}
	
	// 查询字典 盗窃、扒窃、抢劫、抢夺 对应的代码
	private Map<String, String> queryCodes() throws ServiceException{
		Connection conn = null;
		Map<String, String> codeMap = new HashMap<String, String>();
		try {
			// Only the first configured source is used; an empty or null list stops the job with a
			// ServiceException.
			List<OutsideTable> ots = fmDao.getAvailableOutDS("jzzdb");
			if(ots==null || ots.size()<1){
        		throw new ServiceException("未找到对应数据源（jzzdb）");
        	}
            OutsideTable outsideTable = ots.get(0);
            // 采集基准表字典库 连接
            conn  = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("select * from ").append(outsideTable.getOutDataObject()).append(" where 1=1");
            // The OR terms are not grouped with the kind test, so rows of other kinds can come
            // back; the loop below keeps only kind ASJ_JQ_01.
            sqlBuffer.append(" and kind='").append("ASJ_JQ_01").append("'");
            sqlBuffer.append(" or detail like '").append("%盗窃%").append("'");
            sqlBuffer.append(" or detail like '").append("%扒窃%").append("'");
            sqlBuffer.append(" or detail like '").append("%抢夺%").append("'");
            sqlBuffer.append(" or detail like '").append("%抢劫%").append("'");
            String sql = sqlBuffer.toString();
            log.debug("查询编码sql语句："+sql);
            StringBuffer codeBuffer_JQ_DAOQIE = new StringBuffer();// 盗窃字典码值（逗号隔开）
            StringBuffer codeBuffer_JQ_PAQIE = new StringBuffer();// 扒窃字典码值（逗号隔开）
            StringBuffer codeBuffer_JQ_QIANGDUO = new StringBuffer();// 抢夺字典码值（逗号隔开）
            StringBuffer codeBuffer_JQ_QIANGJIE = new StringBuffer();// 抢劫字典码值（逗号隔开）
            ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, false);
            if(rows!=null && rows.size()>0){
            	for(HashMap<String, String> row : rows){
            		if(row.containsKey("kind")){
            			String value = row.get("kind");
            			if(value!=null && !"".equals(value) && value.equals("ASJ_JQ_01")){
            				if(row.containsKey("detail")){
            					String detail = row.get("detail");
            					// The else-if order puts each code in at most one list, so a
            					// detail naming both 盗窃 and 扒窃 counts only as 盗窃.
            					if(detail.contains("盗窃")){
            						// Each code is wrapped in quotes with a trailing comma, e.g.
            						// codes A1 and A2 give 'A1','A2', once trimComma runs; queryJQ
            						// relies on the quotes to match whole codes.
            						codeBuffer_JQ_DAOQIE.append("'").append(row.get("code")).append("',");
            					}
            					else if(detail.contains("扒窃")){
            						codeBuffer_JQ_PAQIE.append("'").append(row.get("code")).append("',");
            					}
            					else if(detail.contains("抢夺")){
            						codeBuffer_JQ_QIANGDUO.append("'").append(row.get("code")).append("',");
            					}
            					else if(detail.contains("抢劫")){
            						codeBuffer_JQ_QIANGJIE.append("'").append(row.get("code")).append("',");
            					}
            				}
            			}
            		}
            	}
            }
            codeBuffer_JQ_DAOQIE = trimComma(codeBuffer_JQ_DAOQIE);// 去掉最后一个逗号
            codeBuffer_JQ_PAQIE = trimComma(codeBuffer_JQ_PAQIE);// 去掉最后一个逗号
            codeBuffer_JQ_QIANGDUO = trimComma(codeBuffer_JQ_QIANGDUO);// 去掉最后一个逗号
            codeBuffer_JQ_QIANGJIE = trimComma(codeBuffer_JQ_QIANGJIE);// 去掉最后一个逗号
            codeMap.put("盗窃", codeBuffer_JQ_DAOQIE.toString());
            codeMap.put("扒窃", codeBuffer_JQ_PAQIE.toString());
            codeMap.put("抢夺", codeBuffer_JQ_QIANGDUO.toString());
            codeMap.put("抢劫", codeBuffer_JQ_QIANGJIE.toString());
		} catch (Exception e) {	
			log.error("字典查询失败..");
			throw new ServiceException(e.getMessage());
		} finally {
            if (conn != null) {
                try {
                	conn.close();
                } catch (Exception e) {}
                conn = null;
            }
        }
		return codeMap;
	}
	
	// 返回前一天日期（yyyy-MM-dd）
	private String getNowYmd(){
		String ymd = "";
		// 获取当前时间
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		// 设置当前时间为 Calendar 的日历时间
		calendar.setTime(now);
		// 当前时间 天数减一
		calendar.add(Calendar.DAY_OF_MONTH, -1);// 减一天
		Date time = calendar.getTime();// 得到当日减一的日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ymd = sdf.format(time);
		return ymd;
	}
	
	// 判断，字符串是否以逗号结尾，如果是，则去掉末尾的逗号
	private StringBuffer trimComma(StringBuffer sb){
		// Removes only one trailing comma and leaves an empty buffer unchanged.
		if((sb.length()>0) && (sb.lastIndexOf(",")==sb.length()-1)){
			sb.deleteCharAt(sb.length()-1);// 去掉最后一个逗号
		}
		return sb;
	}
	
	// 根据字典，来统计指定日期盗窃、扒窃、抢劫、抢夺数量
	private List<Sljq> queryJQ(Map<String, String> codes, String ymd) throws ServiceException{
		log.debug("准备开始统计四类警情...");
		List<Sljq> list = new ArrayList<Sljq>();
		Connection conn = null;
		try {
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_yb_asj_jq");
			if(ots==null || ots.size()<1){
        		throw new ServiceException("未找到对应数据源（t_yb_asj_jq）");
        	}
			OutsideTable outsideTable = ots.get(0);
			// 警情表连接
			conn  = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			// The window spans the whole day, 00:00:00 to 23:59:59, and grouping returns one row
			// per department and ab code with its count.
			String sql = "select departmentcode,ab, count(1) as count from yb_asj_jq where 1=1"
					+ " and SLJJSJ >= to_date('"+ymd+" 00:00:00','yyyy-mm-dd hh24:mi:ss') and SLJJSJ <= to_date('"+ymd+" 23:59:59','yyyy-mm-dd hh24:mi:ss')"
					+ " group by departmentcode,ab order by departmentcode";
			log.debug("sql："+sql);
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);
			if(rows!=null && rows.size()>0){
				log.debug("JQ_QIANGJIE（抢劫）："+codes.get("抢劫"));
				log.debug("JQ_QIANGDUO（抢夺）："+codes.get("抢夺"));
				log.debug("JQ_DAOQIE（盗窃）："+codes.get("盗窃"));
				log.debug("JQ_PAQIE（扒窃）："+codes.get("扒窃"));
				// 在警情表中，查询出所有departmentcode 去重
				Map<String, String> departmentCodeMap = new HashMap<String, String>();
				for(Map<String, String> row : rows){
					String departmentCode = row.get("departmentcode");
					if(!departmentCodeMap.containsKey(departmentCode)){
						departmentCodeMap.put(departmentCode, departmentCode);
					}
				}
				if(departmentCodeMap!=null && departmentCodeMap.size()>0){
					// For each department, all rows are scanned again, so the work grows with
					// departments times rows.
					for(String key : departmentCodeMap.keySet()){
						long qiangjieCount = 0;
						long qiangduoCount = 0;
						long daoqieCount = 0;
						long paqieCount = 0;
						for(HashMap<String, String> row : rows){
							String departmentCode = row.get("departmentcode");
							if(key.equals(departmentCode)){
								if(row.containsKey("ab")){
									String value = row.get("ab");
									if(value!=null && !"".equals(value)){
										if(row.containsKey("count")){
											// Counts from the grouped query are summed as long
											// values; a non-numeric count aborts the whole run.
											long sl = Long.parseLong(row.get("count"));
											// 检查该 key (机构) 下的 该值（警情码值）是 抢劫、抢夺、盗窃、扒窃 中的哪一个
											if(codes.get("抢劫").contains("'" + value + "'")){
												qiangjieCount += sl;
											}
											else if(codes.get("抢夺").contains("'" + value + "'")){
												qiangduoCount += sl;
											}
											else if(codes.get("盗窃").contains("'" + value + "'")){
												daoqieCount += sl;
											}
											else if(codes.get("扒窃").contains("'" + value + "'")){
												paqieCount += sl;
											}
										}
									}
								}
							}
						}// 统计该 年-月-日 该机构（key）下的各个警情数量结束
						// The parts stay zero-padded strings, e.g. "2024-03-05" would give "2024",
						// "03", "05"; delete splits the same way, so the two stay in step.
						String[] array = ymd.split("-");
						String year = array[0];
						String month = array[1];
						String day = array[2];
						Sljq sljq = new Sljq();
						// A fresh random id per record, so a rerun never reuses earlier ids.
						sljq.setId(UUID.randomUUID().toString());
						sljq.setYear(year);
						sljq.setMonth(month);
						sljq.setDay(day);
						sljq.setOrg(key);
						sljq.setQjNum(qiangjieCount);
						sljq.setQdNum(qiangduoCount);
						sljq.setDqNum(daoqieCount);
						sljq.setPqNum(paqieCount);
						// A department whose rows fall only outside the four categories still gets
						// a record with all four counts at zero.
						list.add(sljq);
					}// 所有机构（key）循环结束
				}// 所有机构（key）不为空
			}
		} catch (Exception e) {
			log.error("查询失败："+e.getMessage());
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
	
	// 批量插入四类警情汇总表
	private void create(List<Sljq> sljqs) throws ServiceException{
		// An empty list does nothing and opens no connection, so after delete the day simply has
		// no rows.
		if(sljqs!=null && sljqs.size()>0){
			Connection conn = null;
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_sljqhz");
	        if(ots==null || ots.size()<1){
        		throw new ServiceException("未找到对应数据源（t_sljqhz）");
        	}
	        try {
	        	ArrayList<String> sqls = new ArrayList<String>();
	        	OutsideTable outsideTable = ots.get(0);
	            // 四类警情汇总表 连接
	            conn  = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
				for(Sljq sljq : sljqs){
					String id = sljq.getId();
					String year = sljq.getYear();
					String month = sljq.getMonth();
					String day = sljq.getDay();
					String org = sljq.getOrg();
					long qjNum = sljq.getQjNum();
					long qdNum = sljq.getQdNum();
					long dqNum = sljq.getDqNum();
					long pqNum = sljq.getPqNum();
					// One insert per summary; text values are quoted and the four counts are
					// written as plain numbers.
					String sql = "insert into t_sljqhz (id, year, month, day, org, qjnum, qdnum, dqnum, pqnum) "
							+ "values ('"+id+"', '"+year+"', '"+month+"', '"+day+"', '"+org+"', " +qjNum+", "+qdNum+", "+dqNum+", "+pqNum+")";
					sqls.add(sql);
				}
				// All inserts are sent together on the one connection through DBUtil.
				DBUtil.executeBatchUpdate(conn, sqls);
			} catch (Exception e) {
				log.error("插入失败："+e.getMessage());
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
		}
	}
	// 删除四类警情汇总表已经存在的同日数据
	private void delete(String ymd) throws ServiceException{
		log.debug("准备开始删除四类警情汇总表已经存在的同日数据...");
		Connection conn = null;
		List<OutsideTable> ots = fmDao.getAvailableOutDS("t_sljqhz");
        if(ots==null || ots.size()<1){
        	throw new ServiceException("未找到对应数据源（t_sljqhz）");
        }
		try {
			OutsideTable outsideTable = ots.get(0);
            // 四类警情汇总表 连接
            conn  = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
            // Relies on ymd having exactly three dash-separated parts, as getNowYmd produces.
            String[] array = ymd.split("-");
            String year = array[0];
            String month = array[1];
            String day = array[2];
            // Matches the string year, month and day columns that create writes; if nothing
            // matches, no row is deleted and the job goes on.
            String sql = "delete from t_sljqhz t where t.year = '"+year+"' and t.month = '"+month+"' and t.day = '"+day+"'";
            log.debug("sql："+sql);
			DBUtil.executeSql(conn, sql);
		} catch (Exception e) {
			log.error("删除失败："+e.getMessage());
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
		log.debug("删除四类警情汇总表已经存在的同日数据完成...");
	}
}
