/*
 * Runs one workflow step that builds, counts and pages a query against an outside table. `process`
 * first lets `OrganizeSql` work on the sheet. It then inserts the current outside table's
 * condition into both the translated where SQL and the query SQL, because `addOutTableCondition`
 * reads those values from the sheet. `query` opens a pooled connection for the table's data
 * source. Unless this is a dictionary query, it runs a row count and stops at zero; otherwise it
 * fetches one page and stores the rows on the sheet.
 */
package com.ralvalor.drs.business.jwtmap;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserLocation implements WorkFlow {
	private static final Logger log = LoggerFactory.getLogger(UserLocation.class);

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入process()...");
		// 合成最终的sql
		OrganizeSql orSql = new OrganizeSql();
		orSql.process(sheet);

		// 添加定义、字典时外部表SQL
		sheet.setTranslateWhereSql(addOutTableCondition(sheet, "whereSql"));
		sheet.setTranslateQuerySql(addOutTableCondition(sheet, "querySql"));
		query(sheet);
	}

	/**
	 * 执行sql查询
	 */
	private void query(WorkSheet sheet) throws ServiceException {
		log.debug("执行警力位置查询...");
		ArrayList<HashMap<String, String>> rows = null;
		Connection conn = null;
		try {

			// 创建连接
			conn = DBConnectPool.getInstance().getConnection(sheet.getCurrOutTable().getOutdsId());
			QueryRequest rp = sheet.getQueryParameters();

			// 不是查询字典的类型,查询总记录
			if (!sheet.isQueryDict()) {
				// 执行记录总数计算的sql
				OutsideTable cds = sheet.getCurrOutTable();
				String tableName = "";
				// 有属主时表名前加属主
				if (HelpFunction.isEmpty(cds.getOwner())) {
					tableName = cds.getOutDataObject();
				} else {
					tableName = cds.getOwner() + "." + cds.getOutDataObject();
				}
				// When an owner is set the count targets `owner.table`; for example, owner "a" and
				// object "t" give "a.t".
				String sql = SqlUtils.getRowTotal(tableName, sheet.getTranslateWhereSql());
				System.out.println("打印查询的sql：" + sql);
				rows = DBUtil.query(conn, false, sql, sheet.getqMaskParameters(), null, 1, 1);
				if (!rows.isEmpty()) {
					// The count is read from a column named "total"; a missing or unparsable value
					// becomes 0.
					sheet.setRowTotal(HelpFunction.getLong(rows.get(0).get("total"), 0L));
				}
				log.debug("记录总数：" + sheet.getRowTotal());
				// This return skips `setQueryResult`, so a zero count leaves the sheet's query
				// result as it was.
				if (sheet.getRowTotal() == 0) // 记录总数为0时不执行后面的，加快反应时间
					return;
			}

			// 执行正式查询
			rows = DBUtil.query(conn, sheet.getTranslateQuerySql(), sheet.getqMaskParameters(), sheet.getDateFormat(),
					rp.getPageNumber(), rp.getPageSize(), true);
			log.debug("当前页记录数：" + rows.size());
		} catch (Exception e) {
			log.error("查询失败：" + e.getMessage());
			// Any failure, including one from the count, is rethrown with only its message, and
			// the connection is still closed.
			throw new ServiceException(e.getMessage());
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
				}
				conn = null;
			}
		}
		log.debug("查询结束");
		sheet.setQueryResult(rows);
	}

	/**
	 * 在sql的order by之前（没有则在末尾）加上外部表条件
	 */
	private String addOutTableCondition(WorkSheet sheet, String type) {
		String sql = "";
		String outTableCondition = sheet.getCurrOutTable().getCondition();
		outTableCondition = (outTableCondition == null) ? "" : outTableCondition;

		if ("whereSql".equals(type)) {
			String whereSql = sheet.getTranslateWhereSql();
			whereSql = (whereSql == null) ? "" : whereSql;
			// The first case-insensitive "order by" marks the insertion point; for example, "a=1
			// order by x" plus "and b=2" becomes "a=1 and b=2 order by x".
			int whereOrder = whereSql.toLowerCase().indexOf("order by");

			if (whereOrder == -1) {
				// With no ordering, the condition is appended after one space, so "a=1" plus "and
				// b=2" gives "a=1 and b=2".
				sql = whereSql + " " + outTableCondition;
			} else {
				sql = whereSql.substring(0, whereOrder) + outTableCondition + " " + whereSql.substring(whereOrder);
			}
		} else if ("querySql".equals(type)) {
			String querySql = sheet.getTranslateQuerySql();
			querySql = (querySql == null) ? "" : querySql;
			int queryOrder = querySql.toLowerCase().indexOf("order by");

			if (queryOrder == -1) {
				sql = querySql + " " + outTableCondition;
			} else {
				sql = querySql.substring(0, queryOrder) + outTableCondition + " " + querySql.substring(queryOrder);
			}
		}

		// A type other than "whereSql" or "querySql" returns an empty string.
		return sql;
	}

	/**
	 * 计算两个"经度,纬度"位置之间的距离
	 */
	private String getDistance(String location1, String location2) {
		double PI = 3.141592653589793;
		double R = 6371229;
		// Each location is "longitude,latitude"; text without a comma or with non-numeric parts
		// throws.
		double longt1 = Double.parseDouble(location1.split(",")[0]);
		double lat1 = Double.parseDouble(location1.split(",")[1]);
		double longt2 = Double.parseDouble(location2.split(",")[0]);
		double lat2 = Double.parseDouble(location2.split(",")[1]);
		// Flat-earth approximation: degree differences are converted to radians and scaled by the
		// radius in metres, with the east-west part shrunk by the cosine of the mean latitude. For
		// example, two points 0.01 degrees of latitude apart give y = 0.01·π·6371229/180 ≈ 1112
		// metres.
		double x = (longt2 - longt1) * PI * R * Math.cos(((lat1 + lat2) / 2) * PI / 180) / 180;
		double y = ((lat2 - lat1) * PI * R) / 180;
		double distance = Math.hypot(x, y);
		return Double.toString(distance);
	}
}
