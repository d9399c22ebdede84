package com.ralvalor.prs.authentication;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Description: 第三方调用鉴权实现. A caller passes only when, for every requested table, at
 * least one rule admits its IP address and port and covers that table. Without a matching rule
 * the caller is refused.
 * <p>
 * Rules come from two places, both optional:
 * <ul>
 * <li>prsAuth.properties: one rule per key {@code prs.auth.rule.<name> = <ips>|<ports>|<tables>}
 * (syntax in AuthRule).</li>
 * <li>prsAuthdb.properties, which AuthInit loads only in network area 1: a rule table read over
 * JDBC. Keys {@code prs.auth.db.driver} (optional), {@code prs.auth.db.url},
 * {@code prs.auth.db.user}, {@code prs.auth.db.password}, {@code prs.auth.db.query} (a SELECT
 * whose first three columns are the ips, ports and tables parts of one rule per row) and
 * {@code prs.auth.db.refresh.seconds} (reload interval, default 300).</li>
 * </ul>
 * A malformed rule is skipped with an error log; it never widens access. When the rule table
 * cannot be read the previously loaded table rules stay in use (none at start-up), so a database
 * outage refuses callers rather than letting them through.
 */
public class PrsAuthentication implements IAuthenticate {

	private static final Logger log = LoggerFactory.getLogger(PrsAuthentication.class);

	public static final String RULE_PREFIX = "prs.auth.rule.";

	public static final String DB_DRIVER = "prs.auth.db.driver";
	public static final String DB_URL = "prs.auth.db.url";
	public static final String DB_USER = "prs.auth.db.user";
	public static final String DB_PASSWORD = "prs.auth.db.password";
	public static final String DB_QUERY = "prs.auth.db.query";
	public static final String DB_REFRESH_SECONDS = "prs.auth.db.refresh.seconds";

	private static final int DB_QUERY_TIMEOUT_SECONDS = 10;

	private final Configs configs;

	private final List<AuthRule> fileRules;

	/** rules of the rule table; replaced as a whole on every successful reload */
	private volatile List<AuthRule> dbRules = Collections.emptyList();

	private final boolean dbEnabled;

	private final long refreshMillis;

	private volatile long lastDbLoad;

	public PrsAuthentication(Configs configs) {
		if (configs == null) {
			throw new IllegalArgumentException("鉴权配置为空");
		}
		this.configs = configs;
		this.fileRules = Collections.unmodifiableList(loadFileRules(configs));
		this.dbEnabled = configs.getString(DB_URL) != null && configs.getString(DB_QUERY) != null;
		this.refreshMillis = Math.max(1, configs.getInt(DB_REFRESH_SECONDS, 300)) * 1000L;
		if (dbEnabled) {
			reloadDbRules();
		}
		if (fileRules.isEmpty() && dbRules.isEmpty()) {
			log.warn("未配置任何第三方鉴权规则,所有需要鉴权的调用都将被拒绝");
		}
		log.info("第三方鉴权模块初始化完成: 配置文件规则{}条, 数据库规则{}条", fileRules.size(), dbRules.size());
	}

	/**
	 * This object itself; kept for AuthInit, which asks the module for its authenticator.
	 */
	public IAuthenticate getAuthenticate() {
		return this;
	}

	@Override
	public boolean authenticate(Object principal, String remoteIp, int remotePort, Object[] resources) {
		if (dbEnabled && System.currentTimeMillis() - lastDbLoad >= refreshMillis) {
			reloadDbRules();
		}
		List<AuthRule> callerRules = new ArrayList<AuthRule>();
		collectCallerRules(fileRules, remoteIp, remotePort, callerRules);
		collectCallerRules(dbRules, remoteIp, remotePort, callerRules);
		if (callerRules.isEmpty()) {
			log.warn("鉴权未通过: 调用方{}:{}不在授权范围内", remoteIp, remotePort);
			return false;
		}
		if (resources == null) {
			return true;
		}
		for (Object resource : resources) {
			String table = resource == null ? null : resource.toString().trim();
			if (table == null || table.isEmpty()) {
				log.warn("鉴权未通过: 调用方{}:{}请求的表名为空", remoteIp, remotePort);
				return false;
			}
			String upper = table.toUpperCase(Locale.ROOT);
			boolean covered = false;
			for (AuthRule rule : callerRules) {
				if (rule.coversTable(upper)) {
					covered = true;
					break;
				}
			}
			if (!covered) {
				log.warn("鉴权未通过: 调用方{}:{}无权访问表{}", remoteIp, remotePort, table);
				return false;
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("鉴权通过: 调用方{}:{}", remoteIp, remotePort);
		}
		return true;
	}

	private static void collectCallerRules(List<AuthRule> rules, String remoteIp, int remotePort, List<AuthRule> out) {
		for (AuthRule rule : rules) {
			if (rule.matchesCaller(remoteIp, remotePort)) {
				out.add(rule);
			}
		}
	}

	private static List<AuthRule> loadFileRules(Configs configs) {
		List<AuthRule> rules = new ArrayList<AuthRule>();
		for (String key : configs.getKeys(RULE_PREFIX)) {
			String value = configs.getString(key);
			try {
				rules.add(AuthRule.parse(value));
			} catch (IllegalArgumentException e) {
				log.error("忽略无效的鉴权规则{}={}: {}", key, value, e.getMessage());
			}
		}
		return rules;
	}

	/**
	 * Reads the rule table. Only one thread reloads at a time; others keep using the current rules.
	 */
	private synchronized void reloadDbRules() {
		if (lastDbLoad != 0 && System.currentTimeMillis() - lastDbLoad < refreshMillis) {
			return;
		}
		// Set before the attempt, so a failing database is retried once per interval rather than
		// on every call.
		lastDbLoad = System.currentTimeMillis();
		List<AuthRule> rules = new ArrayList<AuthRule>();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String driver = configs.getString(DB_DRIVER);
			if (driver != null) {
				Class.forName(driver);
			}
			conn = DriverManager.getConnection(configs.getString(DB_URL), configs.getString(DB_USER),
					configs.getString(DB_PASSWORD));
			stmt = conn.createStatement();
			stmt.setQueryTimeout(DB_QUERY_TIMEOUT_SECONDS);
			rs = stmt.executeQuery(configs.getString(DB_QUERY));
			int row = 0;
			while (rs.next()) {
				row++;
				try {
					rules.add(AuthRule.of(rs.getString(1), rs.getString(2), rs.getString(3)));
				} catch (IllegalArgumentException e) {
					log.error("忽略鉴权规则表第{}行: {}", row, e.getMessage());
				}
			}
			dbRules = Collections.unmodifiableList(rules);
			if (log.isDebugEnabled()) {
				log.debug("已从数据库载入{}条鉴权规则", rules.size());
			}
		} catch (ClassNotFoundException e) {
			log.error("鉴权规则库驱动不存在: {},继续使用已载入的{}条数据库规则", e.getMessage(), dbRules.size());
		} catch (SQLException e) {
			log.error("读取鉴权规则库失败: {},继续使用已载入的{}条数据库规则", e.getMessage(), dbRules.size());
		} finally {
			closeQuietly(rs, stmt, conn);
		}
	}

	private static void closeQuietly(ResultSet rs, Statement stmt, Connection conn) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			log.debug("关闭ResultSet失败", e);
		}
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			log.debug("关闭Statement失败", e);
		}
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			log.debug("关闭Connection失败", e);
		}
	}
}
