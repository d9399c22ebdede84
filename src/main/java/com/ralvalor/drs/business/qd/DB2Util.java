/*
 * Keeps one DB2Util per lower-cased data source ID in a shared map, and offers static helpers that
 * run SQL on a caller-supplied JDBC connection, releasing resources through the shared connection
 * pool. query runs a select and turns each row, via getRow, into a map of lower-cased column
 * labels to string values. executeSql runs any statement and closes the connection afterwards.
 */
package com.ralvalor.drs.business.qd;

import com.ralvalor.basecode.db.DBConnectionPool;
import com.ralvalor.basecode.util.HelpFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 访问源数据库工具类
 */
public class DB2Util {
	private static final Logger				log4j	= LoggerFactory
																.getLogger(DB2Util.class);
	private static DBConnectionPool			pool	= DBConnectionPool
																.getInstance();
	/**
	 * Filled only inside the synchronized getInstance; keys are lower-cased, so "DS1" and "ds1"
	 * share one instance.
	 */
	private static HashMap<String, DB2Util>	dbMap	= new HashMap<String, DB2Util>();

	public static enum ObjectTypes {
		table, view, all
	};

	public static enum DatabaseTypes {
		Oracle, MySql, SqlServer
	};

	private String		dsID	= null;

	private DB2Util(String id) {
		this.dsID = id;
	}
	
	/**
	 * 获取实例
	 * @param dataSourceID	数据源ID
	 */
	public static synchronized DB2Util getInstance(String dataSourceID) {
		if (HelpFunction.isEmpty(dataSourceID)) {
			log4j.warn("提供的数据源ID不能为空！");
			return null;
		}
		String id = dataSourceID.toLowerCase();
		DB2Util db = dbMap.get(id);
		if (db == null) {
			db = new DB2Util(id);
			dbMap.put(id, db);
		}
		return db;
	}

	/**
	 * Date, time and timestamp columns are formatted with the pattern in dateFormat; every other
	 * type is read with getString. SQL NULL becomes "", so a null and an empty string look the
	 * same to callers.
	 */
	private static HashMap<String, String> getRow(ResultSet rs, String dateFormat) throws SQLException {
		HashMap<String, String> row = new HashMap<String, String>();
		SimpleDateFormat sdf = HelpFunction.getSimpleDateFormat(dateFormat);
		ResultSetMetaData rsmd = rs.getMetaData();
		int cols = rsmd.getColumnCount();
		// 循环处理一行的每一列
		for (int x = 0; x < cols; x++) {
			// 处理数据类型
			int colIdx = x + 1;
			int colType = rsmd.getColumnType(colIdx);
			// Labels are lower-cased map keys, so two columns with the same label keep only the
			// later value.
			String colName = rsmd.getColumnLabel(colIdx).toLowerCase();
			switch (colType) {
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				row.put(colName, rs
						.getTimestamp(colIdx) == null ? "" : sdf.format(rs
						.getTimestamp(colIdx)));
				break;
			default:
				row.put(colName, rs.getString(colIdx) == null ? ""
						: rs.getString(colIdx));
				break;
			}
		}
		return row;
	}

	public static ArrayList<HashMap<String, String>> query(Connection con,
			String querySql, boolean usedAutoClose) throws Exception {
		PreparedStatement pst = null;
		ResultSet rs = null;
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try {
			pst = con.prepareStatement(querySql.toString());
			rs = pst.executeQuery();
			while (rs.next()) {
				HashMap<String, String> row = getRow(rs, "");
				rows.add(row);
				row = null;
			}
		} catch (Exception e) {
			// Logged only at debug level, then rethrown unchanged to the caller.
			log4j.debug("...执行查询语句失败[" + querySql + "]:" + e.getMessage());
			throw e;
		} finally {
			// With usedAutoClose false the caller keeps ownership of con; the result set and
			// statement are closed either way.
			if (usedAutoClose) {
				pool.closeAll(rs, pst, con);
			} else {
				pool.closeAll(rs, pst, null);
			}
		}
		return rows;
	}
	
	public static boolean executeSql(Connection con, String sql) throws SQLException 
	{
		// 数据校验
		if (HelpFunction.isEmpty(sql)) {
			log4j.warn("语句不能为空！");
			pool.closeAll(null, null, con);
			return false;
		}
		// A null connection returns false without a log entry.
		if (con == null) {
			return false;
		}
		Statement st = null;
		try {
			st = con.createStatement();
			// execute returns true only when the first result is a result set, so a successful
			// update also returns false, the same as the validation failures above.
			return st.execute(sql);
		} catch (SQLException e) {
			throw e;
		}
		finally{
			// The connection is closed here even on success, so callers must not reuse it; the
			// empty-statement return above closes it as well.
			pool.closeAll(null, st, con);
		}
	}
}
