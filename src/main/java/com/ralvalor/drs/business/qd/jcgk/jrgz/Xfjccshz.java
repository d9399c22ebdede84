/*
 * Builds a per-police-station (sspcs) summary of inspection sites and rewrites the t_xfjccshz
 * table with it. Three queries each count rows of sqjw_dw_sydwjbxx grouped by sspcs and return a
 * map keyed by sspcs: total sites, unchecked sites and sites with problems. initList joins the
 * three maps on the keys of the total-count map. process then deletes every row of t_xfjccshz and
 * batch-inserts the new rows. Each query and write opens its own connection from the data source
 * registered for its table, and any failure surfaces as ServiceException.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消防检查场所日统计汇总业务
 */
public class Xfjccshz implements WorkFlow {
	
	/**
	 * 日志输出
	 */
	private final static Logger log = LoggerFactory.getLogger(Xfjccshz.class);

	/**
	 * 字段映射对象 DAO
	 */
	private static final FieldMappingDao fmDao = DaoService.getFieldMappingDao();
	
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入消防检查场所统计日汇总业务...");
		
		/**
		 * 获取场所数量、未检查数量、存在问题数量
		 */
		Map<String, Long> csNumMap = queryCsNumMap();
		// The unchecked and problem maps only add to keys already in csNumMap; initList drops any
		// key that appears in them alone.
		Map<String, Long> csWjcNumMap = queryCsWjcNumMap();
		Map<String, Long> csCzwtNumMap = queryCsCzwtNumMap();
		
		/**
		 * 解析统计结果并装入汇总对象集合
		 */
		List<Xfjccs> list = initList(csNumMap, csWjcNumMap, csCzwtNumMap);
		// initList returns null when the total-count map is empty, so a run that finds no sites
		// leaves the old summary rows in place instead of emptying the table.
		if(list != null && list.size() > 0) {
			
			/**
			 * 清空消防检查场所汇总表
			 */
			delete();
			
			/**
			 * 批量插入消防检查场所汇总表记录
			 */
			create(list);
		}
		
		log.debug("消防检查场所统计日汇总业务结束...");
	}
	
	/**
	 * 查询统计场所数量
	 */
	@SuppressWarnings("resource")
	private Map<String, Long> queryCsNumMap() throws ServiceException {
		log.debug("准备开始统计消防场所数量...");
		Map<String, Long> map = new HashMap<>();
		Connection conn = null;
		try{
			// Only the first available data source returned for the table name is used; none at
			// all raises ServiceException.
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_sqjw_dw_sydwjbxx");
			if(ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（t_sqjw_dw_sydwjbxx）");
			}
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			
			// SQL
			String sql = "select t.sspcs, count(1) csnum from sqjw_dw_sydwjbxx t where t.sfjxcs = 'Y' and t.sspcs is not null group by t.sspcs order by t.sspcs";
			
			log.debug("sql：" + sql);
			
			// The grouped query yields at most one row per sspcs value, so each becomes one map
			// key; only rows with sfjxcs = 'Y' and a non-null sspcs are counted.
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);
			
			if(rows != null && rows.size() > 0) {
				for(HashMap<String, String> row : rows) {
					// A row lacking the sspcs column still reaches map.put with key "" and count
					// 0, and a null value gives key null; a later such row overwrites the earlier
					// one.
					String ssPcs = "";
					long csNum = 0;
					
					if(row.containsKey("sspcs")) {
						ssPcs = row.get("sspcs");
						if(ssPcs != null && !"".equals(ssPcs)) {
							if(row.containsKey("csnum")) {
								// Long.parseLong turns "12" into 12, but a null or non-numeric
								// value throws NumberFormatException, which the catch below
								// rethrows as ServiceException.
								csNum = Long.parseLong(row.get("csnum"));
							}
						}
					}
					
					map.put(ssPcs, csNum);
				}
			}
			
		}catch (Exception e) {
			// The catch also wraps the missing-data-source ServiceException thrown above, keeping
			// only its message.
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}finally {
			// Close errors are swallowed so they cannot replace the returned map or an exception
			// already in flight.
			if(conn != null) {
				try{
					conn.close();
				}catch (Exception e) {}
				conn = null;
			}
		}
		
		log.debug("消防场所数量统计完毕...");
		return map;
	}
	
	/**
	 * 查询统计场所未检查数量
	 */
	@SuppressWarnings("resource")
	private Map<String, Long> queryCsWjcNumMap() throws ServiceException {
		log.debug("准备开始统计消防场所未检查数量...");
		Map<String, Long> map = new HashMap<>();
		Connection conn = null;
		try{
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_sqjw_dw_sydwjbxx");
			if(ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（t_sqjw_dw_sydwjbxx）");
			}
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			
			// SQL
			String sql = "select t.sspcs, count(1) cswjcnum from sqjw_dw_sydwjbxx t where t.sfjxcs = 'Y' and t.sspcs is not null and (t.xcjcrq < sysdate or t.xcjcrq is null) group by t.sspcs order by t.sspcs";
			
			// Compared with the total count, this adds xcjcrq earlier than the database's current
			// time or not set at all.
			log.debug("sql：" + sql);
			
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);
			
			if(rows != null && rows.size() > 0) {
				for(HashMap<String, String> row : rows) {
					String ssPcs = "";
					long csWjcNum = 0;
					
					// Row handling matches queryCsNumMap: a missing or empty sspcs leaves a 0
					// count under that key.
					if(row.containsKey("sspcs")) {
						ssPcs = row.get("sspcs");
						if(ssPcs != null && !"".equals(ssPcs)) {
							if(row.containsKey("cswjcnum")) {
								csWjcNum = Long.parseLong(row.get("cswjcnum"));
							}
						}
					}
					
					map.put(ssPcs, csWjcNum);
				}
			}
			
		}catch (Exception e) {
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}finally {
			if(conn != null) {
				try{
					conn.close();
				}catch (Exception e) {}
				conn = null;
			}
		}
		
		log.debug("消防场所未检查数量统计完毕...");
		return map;
	}
	
	/**
	 * 查询统计场所存在问题数量
	 */
	@SuppressWarnings("resource")
	private Map<String, Long> queryCsCzwtNumMap() throws ServiceException {
		log.debug("准备开始统计消防场所存在问题数量...");
		Map<String, Long> map = new HashMap<>();
		Connection conn = null;
		try{
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_sqjw_dw_sydwjbxx");
			if(ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（t_sqjw_dw_sydwjbxx）");
			}
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			
			// SQL
			String sql = "select t.sspcs, count(1) csczwtnum from sqjw_dw_sydwjbxx t where t.sfjxcs = 'Y' and t.sspcs is not null and t.zjjchgbz = '1' group by t.sspcs order by t.sspcs";
			
			
			// Compared with the total count, this adds zjjchgbz = '1'.
			log.debug("sql：" + sql);
			
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);
			
			if(rows != null && rows.size() > 0) {
				for(HashMap<String, String> row : rows) {
					String ssPcs = "";
					long csCzwtNum = 0;
					
					// Row handling matches queryCsNumMap, with the count read from the csczwtnum
					// column.
					if(row.containsKey("sspcs")) {
						ssPcs = row.get("sspcs");
						if(ssPcs != null && !"".equals(ssPcs)) {
							if(row.containsKey("csczwtnum")) {
								csCzwtNum = Long.parseLong(row.get("csczwtnum"));
							}
						}
					}
					
					map.put(ssPcs, csCzwtNum);
				}
			}
			
		}catch (Exception e) {
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}finally {
			if(conn != null) {
				try{
					conn.close();
				}catch (Exception e) {}
				conn = null;
			}
		}
		
		log.debug("消防场所存在问题数量统计完毕...");
		return map;
	}

	/** 对象集合返回 */
	private List<Xfjccs> initList(Map<String, Long> csNumMap, Map<String, Long> csWjcNumMap, Map<String, Long> csCzwtNumMap) {
		// A null or empty total-count map yields null, which process treats as nothing to write.
		if(csNumMap != null && csNumMap.size() > 0) {
			List<Xfjccs> list = new ArrayList<>();
			
			for(Map.Entry<String, Long> entry:csNumMap.entrySet()) {
				// Unboxing cannot fail here because the query methods only store primitive long
				// values.
				long csNum = entry.getValue();
				long csWjcNum = 0;
				long csCzwtNum = 0;
				
				if(csWjcNumMap != null && csWjcNumMap.size() > 0) {
					// Keys must match exactly; for totals {"A":10,"B":4}, unchecked {"A":3} and
					// problems {} the result is A(10,3,0) and B(4,0,0).
					if(csWjcNumMap.containsKey(entry.getKey())) {
						csWjcNum = csWjcNumMap.get(entry.getKey());
					}
				}
				
				if(csCzwtNumMap != null && csCzwtNumMap.size() > 0) {
					if(csCzwtNumMap.containsKey(entry.getKey())) {
						csCzwtNum = csCzwtNumMap.get(entry.getKey());
					}
				}
				
				Xfjccs model = new Xfjccs();
				// A new random UUID is generated for every row on every run, so ids are not stable
				// between runs.
				model.setId(UUID.randomUUID().toString());
				model.setOrgSspcs(entry.getKey());
				model.setCsNum(csNum);
				model.setCsWjcNum(csWjcNum);
				model.setCsCzwtNum(csCzwtNum);
				list.add(model);
			}
			
			return list;
		}
		
		return null;
	}

	/** 删除数据 */
	@SuppressWarnings("resource")
	private void delete() throws ServiceException {
		log.debug("准备开始删除消防检查场所汇总表数据...");
		Connection conn = null;
		
		// The data source is looked up for t_xfjccshz, separately from the one used for the source
		// table.
		List<OutsideTable> ots = fmDao.getAvailableOutDS("t_xfjccshz");
		if (ots != null && ots.size() >= 1) {
			try {
				OutsideTable outsideTable = ots.get(0);
				conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
				
				// Removes every row of the summary table, not only the sspcs values being
				// rewritten.
				String sql = "delete from t_xfjccshz";
				
				DBUtil.executeSql(conn, sql);
				
			} catch (Exception e) {
				log.error("删除消防检查场所汇总表数据异常：" + e.getMessage());
				throw new ServiceException(e.getMessage());
			}
			
			log.debug("删除消防检查场所汇总表数据完成...");
		} else {
			// Throwing here stops process before create, so no rows are inserted.
			throw new ServiceException("未找到对应数据源（t_xfjccshz）");
		}
	}

	/** 批量插入数据 */
	@SuppressWarnings("resource")
	private void create(List<Xfjccs> list) throws ServiceException {
		log.debug("准备开始批量录入消防检查场所汇总表数据...");
		// A null or empty list skips all database work, yet the completion message below is still
		// logged.
		if(list != null && list.size() > 0) {
			Connection conn = null;
			
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_xfjccshz");
			if(ots == null || ots.size() < 1) {
				throw new ServiceException("未找到对应数据源（t_xfjccshz）");
			}
			
			try{
				ArrayList<String> sqls = new ArrayList<>();
				
				OutsideTable outsideTable = ots.get(0);
				conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
				
				for(Xfjccs model : list) {
					String id = model.getId();
					String orgSspcs = model.getOrgSspcs();
					// 转义单引号，防止拼接 SQL 出错
					String safeOrgSspcs = orgSspcs == null ? null : orgSspcs.replace("'", "''");
					long csNum = model.getCsNum();
					long csWjcNum = model.getCsWjcNum();
					long csCzwtNum = model.getCsCzwtNum();
					
					// SQL
					String sql = "insert into t_xfjccshz (id, orgsspcs, csnum, cswjcnum, csczwtnum) values ('" + id + "', '" + safeOrgSspcs + "', " + csNum + ", " + csWjcNum + ", " + csCzwtNum + ")";
					// One insert statement is built per model; id "x", key "A" and counts 10, 3
					// and 0 give values ('x', 'A', 10, 3, 0).
					sqls.add(sql);
				}
				
				// All statements are passed to DBUtil in a single batch call on one connection.
				DBUtil.executeBatchUpdate(conn, sqls);
				
			}catch (Exception e) {
				// Any failure while building or running the batch is logged and rethrown as
				// ServiceException with the same message.
				log.error("批量录入消防检查场所汇总表数据异常：" + e.getMessage());
				throw new ServiceException(e.getMessage());
			}
		}
		
		log.debug("批量录入消防检查场所汇总表数据完成...");
	}
}
