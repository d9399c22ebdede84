/*
 * Runs JDBC work against external databases and mostly returns rows as maps from lowercase column
 * labels to text. Queries go through the paging query method, which rewrites SQL by the product
 * name the connection reports, and then through executeQuery, setParameters and getRow. Updates
 * run in one transaction and restore the connection's auto-commit mode afterwards. Table lookups
 * combine getScope (which catalog and schema to search), findTable (which tries several spellings
 * of the name) and enableRemarks (so Oracle returns comments). Named instances exist only for
 * testDBConnection, whose log lines carry the name; everything else is static.
 */
package com.ralvalor.basecode.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralvalor.basecode.util.HelpFunction;

/**
 * 访问外部数据库的 JDBC 工具:查询(按数据库类型分页)、批量更新、执行语句、读表和视图的结构。
 * <p>
 * 关于连接:除特别说明的方法外,各方法用完后关闭传入的连接(连接池的连接即归还),调用方不要再使用它。
 * 不关闭连接的是 {@link #query(Connection, boolean, String, Object[], HashMap, int, int)}、
 * usedAutoClose 为 false 时的 {@link #query(Connection, String, Object[], HashMap, int, int, boolean)}
 * 与 {@link #checkTableOrViewExist(Connection, String, boolean)}。
 * </p>
 * <p>
 * 分页按连接的数据库产品:Oracle 用 ROWNUM,MySQL/MariaDB 用 LIMIT,SQL Server 用 TOP
 * (再跳过前几页的行),其他数据库取前 pageNo*pageSize 行再跳过前几页的行。分页用的数值也作为参数绑定。
 * </p>
 */
public class DBUtil {

	private static final Logger log = LoggerFactory.getLogger(DBUtil.class);

	/**
	 * The shared helper used here only to close resources; URL and driver lookups go through its
	 * static methods.
	 */
	private static final DBConnectionPool pool = DBConnectionPool.getInstance();

	/** 查询表或视图时的对象类型 */
	public static enum ObjectTypes {
		table, view, all
	}

	/** Oracle 分页时附加的行号列,不放入结果 */
	private static final String ORACLE_ROWNUM_COLUMN = "rownum_";

	/**
	 * One instance per name. A null name is stored under the key "".
	 */
	private static final ConcurrentHashMap<String, DBUtil> instances = new ConcurrentHashMap<String, DBUtil>();

	private final String name;

	private DBUtil(String name) {
		this.name = name;
	}

	/**
	 * @param name 实例名(如数据源标识或 "test"),同名共用一个实例
	 */
	public static DBUtil getInstance(String name) {
		String key = name == null ? "" : name;
		DBUtil dbu = instances.get(key);
		if (dbu == null) {
			dbu = new DBUtil(key);
			// If two threads create the same name at once, putIfAbsent keeps only the first, and
			// the loser adopts the stored instance, so a name always maps to one object.
			DBUtil old = instances.putIfAbsent(key, dbu);
			if (old != null) {
				dbu = old;
			}
		}
		return dbu;
	}

	/**
	 * 用给定参数新建一个连接(不经连接池)并执行检测语句,之后关闭连接。
	 * @param dbType 数据库类型代码(见 {@link DBConnectionPool}:1 Oracle,2 MySQL,3 SQL Server)
	 * @return 连接并执行检测语句成功为 true;失败时记录原因并返回 false
	 */
	public boolean testDBConnection(int dbType, String ip, int port, String dbName, String username, String password) {
		// The UTF-8 charset parameter is appended only for MySQL URLs; the other types ignore it.
		String url = DBConnectionPool.getDBLinkUrl(dbType, ip, port, dbName, true, "UTF-8");
		log.debug("[" + name + "]测试数据库连接：" + url);
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			// Loading the driver class lets DriverManager find a driver for the URL.
			Class.forName(DBConnectionPool.getDriverClass(dbType));
			con = DriverManager.getConnection(url, username, password);
			st = con.createStatement();
			rs = st.executeQuery(DBConnectionPool.getTestSqlWithDB(dbType));
			// True only when the test query returns at least one row.
			return rs.next();
		} catch (ClassNotFoundException e) {
			log.error("[" + name + "]未找到数据库驱动：" + e.getMessage());
			return false;
		} catch (SQLException e) {
			log.error("[" + name + "]连接数据库【" + url + "】失败：" + e.getMessage());
			return false;
		} finally {
			// This connection bypassed the pool, so closing it here really ends it.
			pool.closeAll(rs, st, con);
		}
	}

	/**
	 * 关闭结果集、语句和连接,任一参数可为 null
	 */
	public static void closeAll(ResultSet rs, Statement st, Connection con) {
		pool.closeAll(rs, st, con);
	}

	// ------------------------------------------------------------------ 查询

	/**
	 * 执行查询(不分页、无参数),之后关闭连接
	 * @return 每行一个 Map:键为小写的列标签,值为文本(SQL NULL 为 "")
	 */
	public static ArrayList<HashMap<String, String>> query(Connection con, String sql) throws SQLException {
		// pageSize 0 takes the no-paging branch, and usedAutoClose true closes the connection
		// afterwards.
		return query(con, sql, null, null, 1, 0, true);
	}

	/**
	 * 执行查询,不关闭连接(同一连接随后还要使用时用此方法,如先查总数再查数据)
	 * @param con 连接
	 * @param usedPage 是否分页;false 时执行原语句,忽略 pageNo 与 pageSize
	 * @param sql 查询语句,值用 ? 占位
	 * @param params 参数值,可为 null
	 * @param dateFormat 日期时间列的格式(列名 → 格式,列名不区分大小写),可为 null
	 * @param pageNo 页号,从 1 开始
	 * @param pageSize 每页行数,不大于 0 时不分页
	 */
	public static ArrayList<HashMap<String, String>> query(Connection con, boolean usedPage, String sql,
			Object[] params, HashMap<String, String> dateFormat, int pageNo, int pageSize) throws SQLException {
		if (con == null) {
			throw new SQLException("数据库连接为空");
		}
		if (HelpFunction.isEmpty(sql)) {
			throw new SQLException("查询语句为空");
		}
		// pageNo and pageSize are ignored here; the whole result is read.
		if (!usedPage || pageSize <= 0) {
			return executeQuery(con, sql, params, dateFormat, 0, 0);
		}
		// Pages below 1 become page 1. For example, pageNo 3 with pageSize 20 gives start 40 and
		// end 60. The long arithmetic clamped to Integer.MAX_VALUE keeps very large page numbers
		// from wrapping to negative ints.
		int page = pageNo < 1 ? 1 : pageNo;
		long startL = (long) (page - 1) * pageSize;
		long endL = startL + pageSize;
		int start = (int) Math.min(startL, Integer.MAX_VALUE);
		int end = (int) Math.min(endL, Integer.MAX_VALUE);

		Object[] ps = params == null ? new Object[0] : params;
		// Lowercase product name, or "" if metadata fails. An empty name matches no branch, so the
		// generic path is used.
		String product = getProductName(con);
		if (product.contains("oracle")) {
			// The inner query keeps rows with rownum <= end and the outer one keeps rownum_ >
			// start. The bindings are end and then start, appended after the caller's values. With
			// 40 and 60 this returns rows 41 to 60, and getRow drops rownum_.
			String pageSql = "select * from (select row_.*, rownum " + ORACLE_ROWNUM_COLUMN + " from (" + sql
					+ ") row_ where rownum <= ?) where " + ORACLE_ROWNUM_COLUMN + " > ?";
			return executeQuery(con, pageSql, append(ps, end, start), dateFormat, 0, 0);
		} else if (product.contains("mysql") || product.contains("mariadb")) {
			// LIMIT takes the offset and then the count, so start and pageSize are bound, for
			// example 40, 20.
			String pageSql = sql + " limit ?, ?";
			return executeQuery(con, pageSql, append(ps, start, pageSize), dateFormat, 0, 0);
		} else if (product.contains("sql server")) {
			// The TOP placeholder comes before all the caller's ? marks, so end is bound first.
			// The database returns the first end rows and executeQuery skips start of them on the
			// client. Statements that don't start with select fall through to the generic path.
			String topSql = insertTop(sql);
			if (topSql != null) {
				Object[] all = new Object[ps.length + 1];
				all[0] = end;
				System.arraycopy(ps, 0, all, 1, ps.length);
				return executeQuery(con, topSql, all, dateFormat, start, 0);
			}
		}
		// 其他数据库或无法改写的语句:最多取 end 行,跳过前 start 行
		return executeQuery(con, sql, ps, dateFormat, start, end);
	}

	/**
	 * 执行分页查询
	 * @param usedAutoClose 为 true 时查询后关闭连接
	 * @see #query(Connection, boolean, String, Object[], HashMap, int, int)
	 */
	public static ArrayList<HashMap<String, String>> query(Connection con, String sql, Object[] params,
			HashMap<String, String> dateFormat, int pageNo, int pageSize, boolean usedAutoClose) throws SQLException {
		try {
			return query(con, true, sql, params, dateFormat, pageNo, pageSize);
		} finally {
			// The connection is closed in finally, so it is released even when the query throws.
			if (usedAutoClose) {
				pool.closeAll(null, null, con);
			}
		}
	}

	/**
	 * Returns a new array with a and b added after the existing values. Their order must match the
	 * placeholders added at the end of the rewritten SQL.
	 */
	private static Object[] append(Object[] params, int a, int b) {
		Object[] all = new Object[params.length + 2];
		System.arraycopy(params, 0, all, 0, params.length);
		all[params.length] = a;
		all[params.length + 1] = b;
		return all;
	}

	/**
	 * 在 select [distinct] 之后插入 "top (?)";语句不以 select 开头时返回 null
	 */
	private static String insertTop(String sql) {
		// Lowercase text is used only to find positions; the splice uses the original text, so
		// identifier case is kept. For example, "select distinct a from t" becomes "select
		// distinct top (?)  a from t": pos is 6, plus 1 skipped space, plus 8 for distinct, giving
		// 15.
		String trimmed = sql.trim();
		String lower = trimmed.toLowerCase();
		if (!lower.startsWith("select")) {
			return null;
		}
		int pos = "select".length();
		String rest = lower.substring(pos);
		String restTrim = rest.replaceFirst("^\\s+", "");
		int skipped = rest.length() - restTrim.length();
		// DISTINCT must stay directly after SELECT, so TOP goes after it. Only a space, tab or
		// newline after distinct counts, so a column named distinctx is not mistaken for the
		// keyword.
		if (restTrim.startsWith("distinct ") || restTrim.startsWith("distinct\t") || restTrim.startsWith("distinct\n")) {
			pos += skipped + "distinct".length();
		}
		return trimmed.substring(0, pos) + " top (?) " + trimmed.substring(pos);
	}

	/**
	 * @param skip 跳过的行数
	 * @param maxRows 最多读取的行数(含跳过的行),0 为不限
	 */
	private static ArrayList<HashMap<String, String>> executeQuery(Connection con, String sql, Object[] params,
			HashMap<String, String> dateFormat, int skip, int maxRows) throws SQLException {
		if (log.isDebugEnabled()) {
			log.debug("执行查询：" + sql);
		}
		PreparedStatement pst = null;
		ResultSet rs = null;
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try {
			pst = con.prepareStatement(sql);
			// maxRows 0 leaves the driver with no row limit.
			if (maxRows > 0) {
				pst.setMaxRows(maxRows);
			}
			setParameters(pst, params);
			rs = pst.executeQuery();
			int idx = 0;
			// The keys are lowercased so they match the lowercased labels used in getRow.
			Map<String, String> formats = lowerKeys(dateFormat);
			while (rs.next()) {
				// idx counts every fetched row, including skipped ones. With skip 40 and maxRows
				// 60, rows 41 to 60 are returned, which is 20 rows.
				if (idx++ < skip) {
					continue;
				}
				rows.add(getRow(rs, formats));
			}
		} catch (SQLException e) {
			log.error("执行查询语句失败[" + sql + "]：" + e.getMessage());
			throw e;
		} finally {
			// Only the result set and statement are closed here; whether the connection closes is
			// decided by the caller.
			pool.closeAll(rs, pst, null);
		}
		return rows;
	}

	private static Map<String, String> lowerKeys(HashMap<String, String> dateFormat) {
		Map<String, String> formats = new HashMap<String, String>();
		if (dateFormat != null) {
			for (Map.Entry<String, String> e : dateFormat.entrySet()) {
				// Entries with a null key are dropped; a null format value later falls back to the
				// default pattern.
				if (e.getKey() != null) {
					formats.put(e.getKey().toLowerCase(), e.getValue());
				}
			}
		}
		return formats;
	}

	/**
	 * 读一行:键为小写的列标签;日期时间按 formats 中该列的格式(没有时 DATE 为 yyyy-MM-dd,
	 * TIME 为 HH:mm:ss,TIMESTAMP 为 yyyy-MM-dd HH:mm:ss),二进制列为 Base64 文本,SQL NULL 为 ""。
	 */
	private static HashMap<String, String> getRow(ResultSet rs, Map<String, String> formats) throws SQLException {
		HashMap<String, String> row = new HashMap<String, String>();
		ResultSetMetaData rsmd = rs.getMetaData();
		int cols = rsmd.getColumnCount();
		for (int colIdx = 1; colIdx <= cols; colIdx++) {
			// Labels are lowercased, so two columns whose labels differ only in case share one
			// key, and the later column overwrites the earlier value.
			String colName = rsmd.getColumnLabel(colIdx).toLowerCase();
			if (ORACLE_ROWNUM_COLUMN.equals(colName)) {
				continue;
			}
			int colType = rsmd.getColumnType(colIdx);
			String value;
			switch (colType) {
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP: {
				// All three temporal types are read as Timestamp. The default pattern then shows
				// only the date part for DATE and only the time part for TIME.
				Timestamp ts = rs.getTimestamp(colIdx);
				if (ts == null) {
					value = "";
				} else {
					String fmt = formats.get(colName);
					if (HelpFunction.isEmpty(fmt)) {
						fmt = colType == Types.DATE ? "yyyy-MM-dd"
								: (colType == Types.TIME ? "HH:mm:ss" : "yyyy-MM-dd HH:mm:ss");
					}
					// A new formatter is created per value. A pattern SimpleDateFormat cannot
					// parse throws IllegalArgumentException from here.
					value = new SimpleDateFormat(fmt).format(ts);
				}
				break;
			}
			case Types.BLOB:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY: {
				byte[] bytes = rs.getBytes(colIdx);
				// Binary values become Base64 text so the row can stay a map of strings.
				value = bytes == null ? "" : com.ralvalor.drs.util.HelpFunction.bytesToBase64(bytes);
				break;
			}
			default: {
				String s = rs.getString(colIdx);
				value = s == null ? "" : s;
				break;
			}
			}
			row.put(colName, value);
		}
		return row;
	}

	/**
	 * 绑定参数:null 用 setNull,java.util.Date 转为 Timestamp,byte[] 用 setBytes,其余 setObject
	 */
	private static void setParameters(PreparedStatement pst, Object[] params) throws SQLException {
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			int idx = i + 1;
			Object p = params[i];
			if (p == null) {
				pst.setNull(idx, Types.NULL);
			} else if (p instanceof java.util.Date && !(p instanceof java.sql.Date) && !(p instanceof java.sql.Time)
					&& !(p instanceof Timestamp)) {
				pst.setTimestamp(idx, new Timestamp(((java.util.Date) p).getTime()));
			} else if (p instanceof byte[]) {
				pst.setBytes(idx, (byte[]) p);
			} else {
				pst.setObject(idx, p);
			}
		}
	}

	private static String getProductName(Connection con) {
		try {
			String name = con.getMetaData().getDatabaseProductName();
			// A null product name becomes "", so every contains check in getScope and query fails.
			return name == null ? "" : name.toLowerCase();
		} catch (SQLException e) {
			log.warn("读取数据库产品名失败：" + e.getMessage());
			return "";
		}
	}

	// ------------------------------------------------------------------ 更新

	/**
	 * 在一个事务中依次执行多条不带参数的语句,全部成功后提交,任一失败则回滚。之后关闭连接。
	 * @return 语句为空或连接为空时 false,否则全部成功为 true
	 * @throws SQLException 执行失败(已回滚)
	 */
	public static boolean executeBatchUpdate(Connection con, ArrayList<String> sqls) throws SQLException {
		return executeBatchUpdate(con, sqls, null);
	}

	/**
	 * 在一个事务中执行多条语句,第 i 条语句使用第 i 组参数;相邻的相同语句合并为一批执行。
	 * 全部成功后提交,任一失败则回滚。之后关闭连接。
	 * @param params 参数组,可为 null(全部语句无参数),某组为 null 表示该语句无参数
	 * @return 语句为空或连接为空时 false,否则全部成功为 true
	 * @throws SQLException 执行失败(已回滚)
	 */
	public static boolean executeBatchUpdate(Connection con, ArrayList<String> sqls, ArrayList<Object[]> params)
			throws SQLException {
		// An empty statement list still closes the connection. A null connection returns false
		// with nothing to close.
		if (HelpFunction.isEmpty(sqls)) {
			log.warn("语句不能为空！");
			pool.closeAll(null, null, con);
			return false;
		}
		if (con == null) {
			log.warn("数据库连接为空！");
			return false;
		}
		// The size check runs before auto-commit is changed, so nothing has executed when this
		// throws.
		if (params != null && params.size() != sqls.size()) {
			pool.closeAll(null, null, con);
			throw new SQLException("语句数(" + sqls.size() + ")与参数组数(" + params.size() + ")不一致");
		}
		PreparedStatement pst = null;
		boolean autoCommit = true;
		try {
			// The original mode is restored in finally, so the connection goes back in the state
			// it arrived in.
			autoCommit = con.getAutoCommit();
			con.setAutoCommit(false);
			String current = null;
			for (int i = 0; i < sqls.size(); i++) {
				String sql = sqls.get(i);
				// Runs of identical consecutive statements share one PreparedStatement batch.
				// Flushing the previous batch first keeps execution in list order, so [A, A, B, A]
				// runs as A×2, B×1, A×1.
				if (!sql.equals(current)) {
					if (pst != null) {
						pst.executeBatch();
						pst.close();
					}
					if (log.isDebugEnabled()) {
						log.debug("批量执行：" + sql);
					}
					pst = con.prepareStatement(sql);
					current = sql;
				}
				// A null params list or a null group binds nothing, and the statement runs as
				// written.
				setParameters(pst, params == null ? null : params.get(i));
				pst.addBatch();
			}
			if (pst != null) {
				pst.executeBatch();
			}
			con.commit();
			return true;
		} catch (SQLException e) {
			log.error("批量执行语句失败：" + e.getMessage());
			try {
				// The rollback covers every batch already executed in this transaction, then the
				// original exception is rethrown.
				con.rollback();
			} catch (SQLException e1) {
				log.error("回滚失败：" + e1.getMessage());
			}
			throw e;
		} finally {
			try {
				con.setAutoCommit(autoCommit);
			} catch (SQLException e) {
				log.warn(e.getMessage());
			}
			// Closes the last prepared statement (earlier ones were closed in the loop) and the
			// connection.
			pool.closeAll(null, pst, con);
		}
	}

	/**
	 * 执行一条语句(如 DDL、insert、update、delete);连接不是自动提交时执行后提交,失败时回滚。之后关闭连接。
	 * @return 语句为空或连接为空时 false,执行成功为 true
	 * @throws SQLException 执行失败
	 */
	public static boolean executeSql(Connection con, String sql) throws SQLException {
		if (HelpFunction.isEmpty(sql)) {
			log.warn("语句不能为空！");
			pool.closeAll(null, null, con);
			return false;
		}
		if (con == null) {
			log.warn("数据库连接为空！");
			return false;
		}
		Statement st = null;
		try {
			if (log.isDebugEnabled()) {
				log.debug("执行语句：" + sql);
			}
			st = con.createStatement();
			st.execute(sql);
			// On an auto-commit connection the execute has already committed, so an explicit
			// commit happens only in manual mode.
			if (!con.getAutoCommit()) {
				con.commit();
			}
			return true;
		} catch (SQLException e) {
			log.error("执行语句失败[" + sql + "]：" + e.getMessage());
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
				}
			} catch (SQLException e1) {
				log.error("回滚失败：" + e1.getMessage());
			}
			throw e;
		} finally {
			pool.closeAll(null, st, con);
		}
	}

	// ------------------------------------------------------------------ 表与视图

	/**
	 * 列出连接所属用户(Oracle)/当前库(MySQL)/当前库全部架构(SQL Server)下的表或视图,之后关闭连接
	 * @return 表或视图列表(不含列),按名称排序
	 */
	public static List<Table> getTablesAndViews(Connection con, ObjectTypes type) throws SQLException {
		// A null owner makes getScope use the connection's default user or database.
		return getTablesAndViews(con, type, null);
	}

	/**
	 * 列出指定属主下的表或视图,之后关闭连接
	 * @param owner 属主(Oracle 用户、MySQL 库名、SQL Server 架构),为空时同 {@link #getTablesAndViews(Connection, ObjectTypes)}
	 * @return 表或视图列表(不含列)
	 */
	public static List<Table> getTablesAndViews(Connection con, ObjectTypes type, String owner) throws SQLException {
		if (con == null) {
			throw new SQLException("数据库连接为空");
		}
		ResultSet rs = null;
		List<Table> tables = new ArrayList<Table>();
		try {
			// Must come before the metadata query, or Oracle returns null REMARKS.
			enableRemarks(con);
			DatabaseMetaData dmd = con.getMetaData();
			String[] scope = getScope(con, owner);
			// "%" matches every name within the catalog and schema that getScope chose.
			rs = dmd.getTables(scope[0], scope[1], "%", getTypes(type));
			while (rs.next()) {
				tables.add(toTable(rs));
			}
		} finally {
			pool.closeAll(rs, null, con);
		}
		return tables;
	}

	/**
	 * 读取表或视图的结构(含列),之后关闭连接
	 * @return 表或视图不存在时为 null
	 */
	public static Table getTableOrViewStructure(Connection con, String tableOrViewName) throws SQLException {
		return getTableOrViewStructure(con, null, tableOrViewName);
	}

	/**
	 * 读取指定属主下表或视图的结构(含列),之后关闭连接
	 * @param owner 属主,为空时按连接的默认属主
	 * @return 表或视图不存在时为 null
	 */
	public static Table getTableOrViewStructure(Connection con, String owner, String tableOrViewName)
			throws SQLException {
		if (con == null) {
			throw new SQLException("数据库连接为空");
		}
		ResultSet rs = null;
		try {
			enableRemarks(con);
			String[] scope = getScope(con, owner);
			// findTable returns the name as the database stores it, and that stored name is used
			// for the column query.
			Table table = findTable(con, scope, tableOrViewName);
			if (table == null) {
				return null;
			}
			// When getScope gives no schema (MySQL, or SQL Server without an owner), the schema of
			// the table found is used, so getColumns reads from that one schema only.
			String schema = scope[1] == null ? findSchema(con, scope, table.getName()) : scope[1];
			rs = con.getMetaData().getColumns(scope[0], schema, table.getName(), "%");
			List<Column> columns = new ArrayList<Column>();
			while (rs.next()) {
				Column col = new Column();
				col.setName(rs.getString("COLUMN_NAME"));
				col.setDesc(rs.getString("REMARKS"));
				col.setTypeName(rs.getString("TYPE_NAME"));
				// getInt gives 0 for a SQL NULL size. The same value fills both length and
				// precision.
				int size = rs.getInt("COLUMN_SIZE");
				col.setLength(size);
				col.setPrecision(size);
				col.setScale(rs.getInt("DECIMAL_DIGITS"));
				// Blank or whitespace-only defaults become null.
				col.setDefValue(trimToNull(rs.getString("COLUMN_DEF")));
				columns.add(col);
			}
			table.setColumns(columns);
			return table;
		} finally {
			pool.closeAll(rs, null, con);
		}
	}

	/**
	 * 检查连接默认属主下是否存在该表或视图(名称先按原样,再按大写、小写查找)
	 * @param usedAutoClose 为 true 时检查后关闭连接
	 * @return 存在时为表或视图(不含列),否则为 null
	 */
	public static Table checkTableOrViewExist(Connection con, String tableOrViewName, boolean usedAutoClose)
			throws SQLException {
		if (con == null) {
			throw new SQLException("数据库连接为空");
		}
		try {
			// Always searches the default scope; this method takes no owner argument.
			return findTable(con, getScope(con, null), tableOrViewName);
		} finally {
			if (usedAutoClose) {
				pool.closeAll(null, null, con);
			}
		}
	}

	private static Table findTable(Connection con, String[] scope, String name) throws SQLException {
		if (HelpFunction.isEmpty(name)) {
			return null;
		}
		DatabaseMetaData dmd = con.getMetaData();
		// The name is tried as given, then uppercase, then lowercase, and the first match wins.
		// For example "Emp" tries "Emp", "EMP" and "emp". getTables treats the name as a pattern,
		// so _ and % in it act as wildcards.
		String[] candidates = { name, name.toUpperCase(), name.toLowerCase() };
		for (String candidate : candidates) {
			ResultSet rs = null;
			try {
				rs = dmd.getTables(scope[0], scope[1], candidate, getTypes(ObjectTypes.all));
				if (rs.next()) {
					return toTable(rs);
				}
			} finally {
				// Each candidate's result set is closed before the next is tried; the connection
				// is left open.
				pool.closeAll(rs, null, null);
			}
		}
		return null;
	}

	/**
	 * 表或视图所在的架构(按 getTables 返回的第一行);没有时为 null
	 */
	private static String findSchema(Connection con, String[] scope, String name) throws SQLException {
		ResultSet rs = null;
		try {
			rs = con.getMetaData().getTables(scope[0], scope[1], name, getTypes(ObjectTypes.all));
			return rs.next() ? rs.getString("TABLE_SCHEM") : null;
		} finally {
			pool.closeAll(rs, null, null);
		}
	}

	private static Table toTable(ResultSet rs) throws SQLException {
		Table table = new Table();
		table.setName(rs.getString("TABLE_NAME"));
		table.setDesc(rs.getString("REMARKS"));
		String type = rs.getString("TABLE_TYPE");
		// Any table type other than VIEW, not only TABLE, becomes Table.Types.table.
		table.setType("VIEW".equalsIgnoreCase(type) ? Table.Types.view : Table.Types.table);
		return table;
	}

	private static String[] getTypes(ObjectTypes type) {
		if (type == ObjectTypes.table) {
			return new String[] { "TABLE" };
		} else if (type == ObjectTypes.view) {
			return new String[] { "VIEW" };
		}
		// ObjectTypes.all and null both search tables and views.
		return new String[] { "TABLE", "VIEW" };
	}

	/**
	 * DatabaseMetaData 查询用的 {catalog, schemaPattern}:
	 * Oracle 用大写的属主(未给时为连接用户);MySQL 的库即 catalog(未给时为当前库);
	 * SQL Server 为当前库 + 属主架构(未给时不限)。
	 */
	private static String[] getScope(Connection con, String owner) throws SQLException {
		String product = getProductName(con);
		boolean hasOwner = !HelpFunction.isEmpty(owner);
		if (product.contains("oracle")) {
			String schema = hasOwner ? owner : con.getMetaData().getUserName();
			// Oracle ignores the catalog. The schema is uppercased, so owner "scott" searches
			// "SCOTT".
			return new String[] { null, schema == null ? null : schema.toUpperCase() };
		} else if (product.contains("mysql") || product.contains("mariadb")) {
			// MySQL treats the database as the catalog and leaves the schema pattern null.
			return new String[] { hasOwner ? owner : con.getCatalog(), null };
		}
		// SQL Server and any unrecognised product use the current catalog, plus the owner as
		// schema when one is given.
		return new String[] { con.getCatalog(), hasOwner ? owner : null };
	}

	/**
	 * Oracle 驱动默认不返回表和列的注释(REMARKS),这里为 Oracle 连接打开该选项
	 */
	private static void enableRemarks(Connection con) {
		if (!getProductName(con).contains("oracle")) {
			return;
		}
		try {
			// The connection may be a wrapper such as a pool proxy. unwrap reaches the Oracle
			// connection underneath; if there is none, the step is skipped.
			if (con.isWrapperFor(oracle.jdbc.OracleConnection.class)) {
				con.unwrap(oracle.jdbc.OracleConnection.class).setRemarksReporting(true);
			}
		} catch (SQLException e) {
			log.warn("无法读取 Oracle 注释：" + e.getMessage());
		}
	}

	/**
	 * Returns null for null or whitespace-only input, otherwise the trimmed text.
	 */
	private static String trimToNull(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		return t.length() == 0 ? null : t;
	}
}
