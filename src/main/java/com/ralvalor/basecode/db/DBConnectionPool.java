package com.ralvalor.basecode.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 各类数据库的 JDBC 驱动、连接串、检测语句,以及 JDBC 资源的关闭。
 * <p>
 * 数据库类型代码:{@link #DB_TYPE_ORACLE} 1、{@link #DB_TYPE_MYSQL} 2、{@link #DB_TYPE_SQLSERVER} 3
 * (外部数据源的 dbType 经 drs.util.DBConnectPool.getDBType 换算成这里的代码:0→1,1→3,2→2,其他→1)。
 * 未知代码按 Oracle 处理。连接池本身由 drs.util.DBConnectPool(HikariCP)管理。
 * </p>
 */
public class DBConnectionPool {

	private static final Logger log = LoggerFactory.getLogger(DBConnectionPool.class);

	public static final int DB_TYPE_ORACLE = 1;
	public static final int DB_TYPE_MYSQL = 2;
	public static final int DB_TYPE_SQLSERVER = 3;

	public static final String ORACLE_DRIVER_CLASS = "oracle.jdbc.driver.OracleDriver";
	public static final String MYSQL_DRIVER_CLASS = "com.mysql.jdbc.Driver";
	public static final String SQLSERVER_DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";

	private static final DBConnectionPool instance = new DBConnectionPool();

	private DBConnectionPool() {
	}

	public static DBConnectionPool getInstance() {
		return instance;
	}

	/**
	 * @param dbType 数据库类型代码
	 * @return JDBC 驱动类名
	 */
	public static String getDriverClass(int dbType) {
		switch (dbType) {
		case DB_TYPE_MYSQL:
			return MYSQL_DRIVER_CLASS;
		case DB_TYPE_SQLSERVER:
			return SQLSERVER_DRIVER_CLASS;
		case DB_TYPE_ORACLE:
		default:
			return ORACLE_DRIVER_CLASS;
		}
	}

	/**
	 * @param dbType 数据库类型代码
	 * @return 检测连接是否可用的语句
	 */
	public static String getTestSqlWithDB(int dbType) {
		switch (dbType) {
		case DB_TYPE_MYSQL:
		case DB_TYPE_SQLSERVER:
			return "select 1";
		case DB_TYPE_ORACLE:
		default:
			return "select 1 from dual";
		}
	}

	/**
	 * 拼接 JDBC 连接串,形式与 OutsideDsDaoImpl.extractDBParam 的解析一致:
	 * <ul>
	 * <li>Oracle:jdbc:oracle:thin:@ip:port:sid</li>
	 * <li>MySQL:jdbc:mysql://ip:port/db[?useUnicode=true&amp;characterEncoding=编码]</li>
	 * <li>SQL Server(jTDS):jdbc:jtds:sqlserver://ip:port;DatabaseName=db</li>
	 * </ul>
	 * @param dbType 数据库类型代码
	 * @param ip 地址
	 * @param port 端口
	 * @param dbName 数据库名(Oracle 为 SID)
	 * @param useUnicode 是否附加字符集参数(仅 MySQL 使用)
	 * @param characterEncoding 字符集,如 UTF-8(仅 MySQL 使用,为空时不附加)
	 */
	public static String getDBLinkUrl(int dbType, String ip, int port, String dbName, boolean useUnicode,
			String characterEncoding) {
		StringBuilder url = new StringBuilder();
		switch (dbType) {
		case DB_TYPE_MYSQL:
			url.append("jdbc:mysql://").append(ip).append(':').append(port).append('/').append(dbName);
			if (useUnicode && characterEncoding != null && characterEncoding.trim().length() > 0) {
				url.append("?useUnicode=true&characterEncoding=").append(characterEncoding.trim());
			}
			break;
		case DB_TYPE_SQLSERVER:
			url.append("jdbc:jtds:sqlserver://").append(ip).append(':').append(port).append(";DatabaseName=")
					.append(dbName);
			break;
		case DB_TYPE_ORACLE:
		default:
			url.append("jdbc:oracle:thin:@").append(ip).append(':').append(port).append(':').append(dbName);
			break;
		}
		return url.toString();
	}

	/**
	 * 依次关闭结果集、语句和连接,任一参数可为 null;关闭时的异常只记录日志。
	 * 连接池的连接关闭即归还连接池。
	 */
	public void closeAll(ResultSet rs, Statement st, Connection con) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				log.error("关闭结果集失败：" + e.getMessage());
			}
		}
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
				log.error("关闭语句失败：" + e.getMessage());
			}
		}
		if (con != null) {
			try {
				if (!con.isClosed()) {
					con.close();
				}
			} catch (SQLException e) {
				log.error("关闭连接失败：" + e.getMessage());
			}
		}
	}
}
