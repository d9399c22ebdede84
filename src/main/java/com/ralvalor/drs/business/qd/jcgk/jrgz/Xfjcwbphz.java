/*
 * Builds a per-sspcs summary from sqjw_dw_sydwjbxx rows whose dwlxdm lies between '230' and '236',
 * then replaces the contents of t_xfjcwbphz with it. process runs three grouped count queries (all
 * rows, rows with xcjcrq before now or null, rows with zjjchgbz = '1'), each on its own pooled
 * connection. initList merges the three maps into one Xfjcwbp per key of the total-count map. Only
 * if that list is non-empty does it call delete and then create, in that order, so an empty source
 * leaves the old summary rows in place.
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
 * 消防检查危爆品统计日汇总
 */
public class Xfjcwbphz implements WorkFlow {
	private static final Logger log = LoggerFactory.getLogger(Xfjcwbphz.class);
	
	/**
	 * Static and shared by every instance; it only looks up which external data source serves a
	 * given table name, and each method uses the first match.
	 */
	private static final FieldMappingDao fmDao = DaoService.getFieldMappingDao();

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入消防检查危爆品统计日汇总业务...");
		
		Map<String, Long> wbpNumMap = queryWbpNumMap();//各派出所消防危爆品总数统计
		Map<String, Long> wbpWjcNumMap = queryWbpWjcNumMap();//各派出所消防危爆品未检查数量统计
		Map<String, Long> wbpCzwtNumMap = queryWbpCzwtNumMap();//各派出所消防危爆品存在问题数量统计
		// initList returns null when the total map is empty, which the check below treats as
		// nothing to write.
		List<Xfjcwbp> list = initList(wbpNumMap, wbpWjcNumMap, wbpCzwtNumMap);//初始化对象集合
		if (list!= null && list.size() > 0) {
			// The delete must run before the insert, because every run writes new random ids and
			// would otherwise add a second copy of each summary row.
			delete();//将原汇总表数据全部清除
			create(list);//将统计的数据批量插入
		}
		
		log.debug("消防检查危爆品统计日汇总业务结束...");	
	}
	
	
	/**
	 * 功能：查询消防危爆品数量统计集合，key为所属派出所，值为危爆品数量
	 * @return
	 * @throws ServiceException
	 */
	private Map<String, Long> queryWbpNumMap() throws ServiceException {
		log.debug("准备开始统计消防危爆品数量...");
		
		Map<String, Long> map = new HashMap<String, Long>();//key：所属派出所，值：危爆品数量
		Connection conn = null;
		
		try {
			//先查询
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_sqjw_dw_sydwjbxx");//获取数据表对应外部数据源
			// This ServiceException is thrown inside the try, so the catch below logs it and
			// rethrows a new ServiceException with the same message.
			if (ots == null || ots.size() < 1) 
				throw new ServiceException("未找到对应数据源（t_sqjw_dw_sydwjbxx）");
			
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());//获取数据源连接
			
			String sql = "select t.sspcs, count(1) wbpnum from sqjw_dw_sydwjbxx t where t.dwlxdm >= '230' and t.dwlxdm <= '236' and t.sspcs is not null group by t.sspcs order by t.sspcs";
			log.debug("sql：" + sql);
			
			// The true flag and the lowercase keys read below come from DB2Util's contract; the
			// keys must match the SQL aliases sspcs and wbpnum.
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);//执行查询
			if (rows != null && rows.size() > 0) {//记录集不为空
				for (HashMap<String, String> row : rows) {
					String ssPcs = "";//所属派出所
					long wbpNum = 0;//危爆品数量
					if (row.containsKey("sspcs")) {//字段存在
						ssPcs = row.get("sspcs");//所属派出所
						// A row without a usable sspcs still gets a map entry, under "" or null,
						// with count 0. A non-numeric count makes Long.parseLong throw, which ends
						// the whole query in a ServiceException.
						if (ssPcs != null && !"".equals(ssPcs) && row.containsKey("wbpnum")) {//所属派出所不为空且字段存在
							wbpNum = Long.parseLong(row.get("wbpnum"));//危爆品数量
						}
					}
					
					map.put(ssPcs, wbpNum);//将危爆品数量添加到集合中
				}
			}
		}
		catch (Exception e) {
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}
		finally {
			//关闭连接
			if (conn != null) {
				try {
					// Close failures are swallowed so that they cannot replace the result or the
					// exception from the try.
					conn.close();
				}
				catch (Exception e) {
				}
				conn = null;
			}
		}
		
		log.debug("消防危爆品数量统计完毕...");
		
		return map;
	}
	
	/**
	 * 功能：查询消防危爆品未检查数量统计集合，key为所属派出所，值为危爆品未检查数量
	 * @return
	 * @throws ServiceException
	 */
	private Map<String, Long> queryWbpWjcNumMap() throws ServiceException {
		log.debug("准备开始统计消防危爆品未检查数量...");
		
		Map<String, Long> map = new HashMap<String, Long>();//key：所属派出所，值：危爆品未检查数量
		Connection conn = null;
		
		try {
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_sqjw_dw_sydwjbxx");//获取数据表对应外部数据源
			if (ots == null || ots.size() < 1) 
				throw new ServiceException("未找到对应数据源（t_sqjw_dw_sydwjbxx）");
			
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());//获取数据源连接
			
			// Same grouping as the total query, but counting only rows whose xcjcrq is earlier
			// than the database clock or missing.
			String sql = "select t.sspcs, count(1) wbpwjcnum from sqjw_dw_sydwjbxx t where t.dwlxdm >= '230' and t.dwlxdm <= '236' and t.sspcs is not null and (t.xcjcrq < sysdate or t.xcjcrq is null) group by t.sspcs order by t.sspcs";
			log.debug("sql：" + sql);
			
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);//执行查询
			if (rows != null && rows.size() > 0) {//记录集不为空
				for (HashMap<String, String> row : rows) {
					String ssPcs = "";//所属派出所
					long wbpWjcNum = 0;//危爆品未检查数量
					if (row.containsKey("sspcs")) {//字段存在
						ssPcs = row.get("sspcs");//所属派出所
						if (ssPcs != null && !"".equals(ssPcs) && row.containsKey("wbpwjcnum")) {//所属派出所不为空且字段存在
							// The alias wbpwjcnum in the SQL above must match this key, or every
							// count stays 0.
							wbpWjcNum = Long.parseLong(row.get("wbpwjcnum"));//危爆品未检查数量
						}
					}
					
					map.put(ssPcs, wbpWjcNum);//将危爆品未检查数量添加到集合中
				}
			}
		}
		catch (Exception e) {
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}
		finally {
			if (conn != null) {
				try {
					conn.close();
				}
				catch (Exception e) {
				}
				conn = null;
			}
		}
		
		log.debug("消防危爆品未检查数量统计完毕...");
		
		return map;
	}
	
	/**
	 * 功能：查询消防危爆品存在问题数量集合，key为所属派出所，值为危爆品存在问题数量
	 * @return
	 * @throws ServiceException
	 */
	private Map<String, Long> queryWbpCzwtNumMap() throws ServiceException {
		log.debug("准备开始统计消防危爆品存在问题数量...");
		
		Map<String, Long> map = new HashMap<String, Long>();//key：所属派出所，值：危爆品存在问题数量
		Connection conn = null;
		
		try {
			List<OutsideTable> ots = fmDao.getAvailableOutDS("t_sqjw_dw_sydwjbxx");//获取数据表对应外部数据源
			if (ots == null || ots.size() < 1) 
				throw new ServiceException("未找到对应数据源（t_sqjw_dw_sydwjbxx）");
			
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());//获取数据源连接
			
			// Counts only rows flagged with zjjchgbz = '1'; a group with no such rows produces no
			// entry, and initList reads that as 0.
			String sql = "select t.sspcs, count(1) wbpczwtnum from sqjw_dw_sydwjbxx t where t.dwlxdm >= '230' and t.dwlxdm <= '236' and t.sspcs is not null and t.zjjchgbz = '1' group by t.sspcs order by t.sspcs";
			log.debug("sql：" + sql);
			
			ArrayList<HashMap<String, String>> rows = DB2Util.query(conn, sql, true);//执行查询
			if (rows != null && rows.size() > 0) {//记录集不为空
				for (HashMap<String, String> row : rows) {
					String ssPcs = "";//所属派出所
					long wbpCzwtNum = 0;//危爆品存在问题数量
					if (row.containsKey("sspcs")) {//字段存在
						ssPcs = row.get("sspcs");//所属派出所
						if (ssPcs != null && !"".equals(ssPcs) && row.containsKey("wbpczwtnum")) {//所属派出所不为空且字段存在
							wbpCzwtNum = Long.parseLong(row.get("wbpczwtnum"));//危爆品存在问题数量
						}
					}
					
					map.put(ssPcs, wbpCzwtNum);//将危爆品存在问题数量添加到集合中
				}
			}
		}
		catch (Exception e) {
			log.error("查询失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}
		finally {
			if (conn != null) {
				try {
					conn.close();
				}
				catch (Exception e) {
				}
				conn = null;
			}
		}
		
		log.debug("消防危爆品存在问题数量统计完毕...");
		
		return map;
	}
	
	/**
	 * 功能：将查询到的数据组装成对象集合
	 * @param wbpNumMap 消防危爆品数量
	 * @param wbpWjcNumMap 消防危爆品未检查量
	 * @param wbpCzwtNumMap 消防危爆品存在问题量
	 * @return
	 */
	private List<Xfjcwbp> initList(Map<String, Long> wbpNumMap, Map<String, Long> wbpWjcNumMap, Map<String, Long> wbpCzwtNumMap) {
		if (wbpNumMap == null || wbpNumMap.size() <= 0)
			return null;
		
		List<Xfjcwbp> list = new ArrayList<Xfjcwbp>();
		
		// Keys drive from the total map only, so an sspcs that appears in just the other two maps
		// is dropped. Example: totals {A:5, B:3}, unchecked {A:2, C:1}, problems {B:1} give
		// A(5,2,0) and B(3,0,1), with C ignored.
		for (Map.Entry<String, Long> entry : wbpNumMap.entrySet()) {
			long wbpNum = entry.getValue();//消防危爆品总数
			
			long wbpWjcNum = 0;//消防危爆品未检查数
			if (wbpWjcNumMap != null && wbpWjcNumMap.size() > 0 && wbpWjcNumMap.containsKey(entry.getKey()))
				wbpWjcNum = wbpWjcNumMap.get(entry.getKey());
			
			long wbpCzwtNum = 0;//消防危爆品存在问题数
			if (wbpCzwtNumMap != null && wbpCzwtNumMap.size() > 0 && wbpCzwtNumMap.containsKey(entry.getKey()))
				wbpCzwtNum = wbpCzwtNumMap.get(entry.getKey());
		
			Xfjcwbp model = new Xfjcwbp();
			// A fresh random UUID per row per run, so ids never carry over between runs.
			model.setId(UUID.randomUUID().toString());
			model.setOrgSspcs(entry.getKey());
			model.setWbpNum(wbpNum);
			model.setWbpWjcNum(wbpWjcNum);
			model.setWbpCzwtNum(wbpCzwtNum);
			
			list.add(model);
		}
		 
		return list;
	}
	
	/**
	 * 功能：先删除数据
	 * @throws ServiceException
	 */
	private void delete() throws ServiceException{
		log.debug("准备开始删除消防检查危爆品汇总表数据...");
		
		Connection conn = null;
		
		// The data source lookup sits outside the try here, so a missing source is thrown directly
		// without the error log.
		List<OutsideTable> ots = fmDao.getAvailableOutDS("t_xfjcwbphz");//获取数据表对应外部数据源
		if (ots == null || ots.size() < 1) 
			throw new ServiceException("未找到对应数据源（t_xfjcwbphz）");

		try {
			OutsideTable outsideTable = ots.get(0);
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());//获取数据源连接
			
			// Removes every row of the table unconditionally; it is not scoped to any key.
			String sql = "delete from t_xfjcwbphz";
			DBUtil.executeSql(conn, sql);
		}
		catch (Exception e) {
			log.error("删除失败：" + e.getMessage());
			throw new ServiceException(e.getMessage());
			
		}
		
		log.debug("删除消防检查危爆品汇总表数据完成...");
	}
	
	/**
	 * 功能：将单位对象集合批量插入汇总表
	 * @param list 对象集合
	 * @throws ServiceException
	 */
	private void create(List<Xfjcwbp> list) throws ServiceException {
		log.debug("准备开始批量录入消防检查危爆品汇总表数据...");
		
		// Guard for direct calls; process already skips create when the list is empty.
		if (list == null || list.size() <= 0) {
			log.debug("批量录入消防检查危爆品汇总表数据完成...");
			return;
		}
		
		Connection conn = null;
		
		// The table name is resolved again, which may give a different connection from the one
		// delete used.
		List<OutsideTable> ots = fmDao.getAvailableOutDS("t_xfjcwbphz");//获取数据表对应外部数据源
		if (ots == null || ots.size() < 1) 
			throw new ServiceException("未找到对应数据源（t_xfjcwbphz）");
		
		try {
			ArrayList<String> sqls = new ArrayList<String>();
			
			OutsideTable outsideTable = ots.get(0);
			
			conn = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());//获取数据源连接
			for (Xfjcwbp model : list) {
				String id = model.getId();
				String orgSspcs = model.getOrgSspcs();
				long wbpNum = model.getWbpNum();
				long wbpWjcNum = model.getWbpWjcNum();
				long wbpCzwtNum = model.getWbpCzwtNum();
				
				//转义单引号，避免拼接SQL被破坏
				String sql = "insert into t_xfjcwbphz (id, orgsspcs, wbpnum, wbpwjcnum, wbpczwtnum) values ('" + id + "', '" + (orgSspcs == null ? null : orgSspcs.replace("'", "''")) + "', " + wbpNum + ", " + wbpWjcNum + ", " + wbpCzwtNum + ")";
				
				sqls.add(sql);
			}

			
			// All inserts go to DBUtil as one batch; any failure is logged and rethrown as
			// ServiceException, while the rows already deleted stay deleted.
			DBUtil.executeBatchUpdate(conn, sqls);
		}
		catch (Exception e) {
			log.error("批量录入消防检查危爆品汇总表数据异常：" + e.getMessage());
			throw new ServiceException(e.getMessage());
		}
		
		log.debug("批量录入消防检查危爆品汇总表数据完成...");
	}
	
}
