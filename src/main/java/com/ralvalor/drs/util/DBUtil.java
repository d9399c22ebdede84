/*
 * Runs groups of SQL updates on a caller-supplied connection, one group per operation id in map
 * order. It returns one OperateResDataBean per id with code "1" or "2" and the summed row count.
 * With transaction off, each id commits or rolls back on its own; with it on, the whole call
 * commits once or rolls back everything at the first error. Once the null checks pass, the
 * connection and last statement are always closed, so the caller hands the connection over.
 */
package com.ralvalor.drs.util;

import com.ralvalor.basecode.db.DBConnectionPool;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.bean.res.operate.OperateResDataBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBUtil {
	private static final Logger log4j = LoggerFactory.getLogger(DBUtil.class);
	/**
	 * Used only by closeAll in the finally block.
	 */
	private static DBConnectionPool pool = DBConnectionPool.getInstance();

	/**
	 * 批量执行SQL更新语句
	 * @param con  数据库连接（外部已建立）
	 * @param operateIdAndSqls  语句集合
	 * @param operateIdAndParam  参数集合
	 * @param transaction  是否启用交易0不启用1启用
	 * @return
	 */
	public static List<OperateResDataBean> executeUpdate(Connection con
			,LinkedHashMap<String,List<String>> operateIdAndSqls
			,LinkedHashMap<String,List<Object[]>> operateIdAndParam
			,int transaction) throws SQLException {
		log4j.debug("transaction=" + transaction);
		// With no statements or no connection it returns null without closing anything.
		if(HelpFunction.isEmpty(operateIdAndSqls)) {
			log4j.warn("...语句不能为空！");
			return null;
		}

		PreparedStatement pst = null;
		if(con == null) {
			return null;
		}
		//输出结果
		List<OperateResDataBean> retList = new ArrayList<OperateResDataBean>();
		boolean globalFlag = true;
		try {
			// 设置事务的提交方式为非自动提交。注意，必须是非自动提交，否则程序无法进行手动提交
			con.setAutoCommit(false);
			for(Map.Entry<String, List<String>> entry : operateIdAndSqls.entrySet()) {
				log4j.debug("operateId=" + entry.getKey());
				// Each operation id needs a parameter list holding one array per SQL at the same
				// index; the loop runs params.size() times, so extra SQL entries are never run.
				List<Object[]> params = operateIdAndParam.get(entry.getKey());
				log4j.debug("params.size()=" + params.size());
				int totalNum = 0;
				boolean flag = true;	//每条操作执行成功标志
				String errMsg = "";
				try {
					List<String> sqlList=entry.getValue();
					for(int x = 0; x < params.size(); x++) {
						int count = 0;
						String sql = sqlList.get(x);
						log4j.debug("sql=" + sql);
						// Closing the previous statement keeps one statement open at a time; the
						// last one is closed in finally.
						if(pst != null) {
							pst.close();
						}
						pst=con.prepareStatement(sql);
						Object[] pms = params.get(x);	//一条语句的参数数组
						//检查 pms 是否为空
						if(HelpFunction.isEmpty(pms)) {
							log4j.debug("参数为空!");
							if(transaction == Const.TRANSACTION_ON) {
								pst.addBatch();
							} else {
								count=pst.executeUpdate();
							}
						} else {
							log4j.debug("参数不为空!");
							for(int y=0; y < pms.length; y++) {
								int pidx = y + 1;
								log4j.debug("pidx=" + pidx);
								log4j.debug("pms[" + y + "]=" + pms[y]);
								if(pms[y] == null) {
									// A null value is bound with Types.NULL because setObject has
									// no type to infer from a null.
									pst.setNull(pidx, Types.NULL);
								} else {
									pst.setObject(pidx, pms[y]);
								}
							}
							if(transaction == Const.TRANSACTION_ON) {
								pst.addBatch();
							} else {
								count=pst.executeUpdate();
							}
						}
						//需要批量处理
						if(transaction == Const.TRANSACTION_ON) {
							// Each statement is batched and executed alone, so the batch has one
							// entry; only positive counts are summed, so codes such as
							// SUCCESS_NO_INFO (-2) add nothing.
							int[] batchCounts = pst.executeBatch();
							for(int c : batchCounts) {
								if(c > 0) {
									count += c;
								}
							}
						}
						totalNum += count;
						if(!globalFlag) {
							break;
						}
					}//for pms end
					if(transaction == Const.TRANSACTION_OFF) {
						// Commits this id's statements before the next id runs, so a later failure
						// cannot undo them.
						con.commit();
					}
				} catch (SQLException e) {
					// Without a transaction, only this id's uncommitted work is rolled back and
					// its count reset, and the loop moves on. Example: A runs two one-row updates
					// and commits with count 2; B fails on its second statement and reports code 2
					// with count 0.
					if(transaction == Const.TRANSACTION_OFF) {
						con.rollback();
						totalNum=0;
					}
					errMsg = "操作记录处理失败:" + e.getMessage();
					log4j.error(errMsg,e);
					flag = false;
					// With a transaction, the first error rolls back every id and rebuilds the
					// list: each id gets code 2 and count 0, with the driver message only on the
					// failing id, and then the outer loop stops.
					if(transaction == Const.TRANSACTION_ON) {
						globalFlag = false;
						con.rollback();
						Set<String> sets = operateIdAndSqls.keySet();
						retList.clear();
						for (String optId : sets) { 
							OperateResDataBean datBean = new OperateResDataBean();
							datBean.setOperationCode("2");
							datBean.setOperationId(optId);
							datBean.setOperationNum(0);
							if(!entry.getKey().equals(optId)) {
								errMsg = "操作失败!";
							}else {
								errMsg = "操作记录处理失败:" + e.getMessage();
							}
							datBean.setOperationMsg(errMsg);
							retList.add(datBean);
						}
					}
				}
				if(!globalFlag) {
					break;
				}
				//记录输出
				OperateResDataBean datBean = new OperateResDataBean();
				datBean.setOperationCode(flag ? "1" : "2");
				datBean.setOperationMsg(flag ? "操作处理成功" : errMsg);
				datBean.setOperationId(entry.getKey());
				datBean.setOperationNum(totalNum);
				retList.add(datBean);
			}
			// The only commit in transaction mode, reached when no id failed.
			if(transaction == Const.TRANSACTION_ON && globalFlag) {
				con.commit();
			}
		} catch (SQLException e) {
			// Errors outside the per-id catch, such as a failing setAutoCommit or commit, roll
			// back in transaction mode and are rethrown, so the caller gets the exception instead
			// of a list.
			log4j.error("...批量执行语句失败：" + e.getMessage());
			if(con != null) {
				try {
					if(transaction == Const.TRANSACTION_ON) {	//激活事务才需回滚数据
						con.rollback();
						Set<String> sets = operateIdAndSqls.keySet();
						for (String operateId : sets) { 
							OperateResDataBean datBean = new OperateResDataBean();
							datBean.setOperationCode("2");
							datBean.setOperationId(operateId);
							datBean.setOperationNum(0);
							datBean.setOperationMsg("操作失败:" + e.getMessage());
							retList.add(datBean);
						}
					}
				} catch (SQLException e1) {}
			}
			throw e;
		} finally {
			pool.closeAll(null, pst, con);
		}
		return retList;
	}
}
