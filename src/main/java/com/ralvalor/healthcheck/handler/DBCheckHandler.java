/*
 * Checks that a database is reachable and usable in three stages, each ending with its own state
 * on failure: the JDBC URL is matched against its type's pattern to get host and port
 * (DBURL_ERROR), a TCP connect probes that address (TELNET_FAIL), and a JDBC login runs the type's
 * validation query (CONNECT_FAIL). The type comes from the URL prefix when recognisable, otherwise
 * from the caller's dbType.
 */
package com.ralvalor.healthcheck.handler;

import com.ralvalor.healthcheck.bean.CheckResult;
import com.ralvalor.healthcheck.bean.CheckResult.State;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库连通性检测：先检查连接地址格式，再探测 IP 端口，最后用账号密码建立 JDBC 连接并执行校验语句。
 */
public class DBCheckHandler {

    private static final Logger log = LoggerFactory.getLogger(DBCheckHandler.class);

    /** 端口探测超时(毫秒) */
    private static final int TELNET_TIMEOUT = 3000;
    /** 建立数据库连接超时(秒) */
    private static final int LOGIN_TIMEOUT = 5;

    /** oracle thin: jdbc:oracle:thin:@host:port:sid 或 jdbc:oracle:thin:@//host:port/service */
    private static final Pattern ORACLE_URL = Pattern.compile("^jdbc:oracle:thin:@(?://)?([^:/\\s]+):(\\d+)[:/].+$");
    /** mysql/mariadb: jdbc:mysql://host[:port]/db[?...] */
    private static final Pattern MYSQL_URL = Pattern.compile("^jdbc:(?:mysql|mariadb)://([^:/\\s]+)(?::(\\d+))?/.*$");

    /**
     * 数据库类型：驱动类、连接地址前缀、校验语句、默认端口
     */
    public enum DBType {
        /**
         * Group 1 of the URL pattern is the host and group 2 the port; defaultPort fills in when
         * group 2 is absent.
         */
        ORACLE("oracle.jdbc.OracleDriver", "jdbc:oracle:", "SELECT 1 FROM DUAL", 1521, ORACLE_URL),
        MYSQL("com.mysql.jdbc.Driver", "jdbc:mysql:", "SELECT 1", 3306, MYSQL_URL);

        private final String driverClassName;
        private final String urlPrefix;
        private final String validationQuery;
        private final int defaultPort;
        private final Pattern urlPattern;

        DBType(String driverClassName, String urlPrefix, String validationQuery, int defaultPort, Pattern urlPattern) {
            this.driverClassName = driverClassName;
            this.urlPrefix = urlPrefix;
            this.validationQuery = validationQuery;
            this.defaultPort = defaultPort;
            this.urlPattern = urlPattern;
        }

        /**
         * 按连接地址判断实际的数据库类型，判断不出时为 null
         */
        static DBType ofUrl(String url) {
            // Requires a non-null url; connCheck only passes trimmed, non-empty ones. Mariadb URLs
            // have no constant of their own, so they map to MYSQL, whose pattern accepts both
            // schemes.
            for (DBType type : values()) {
                if (url.startsWith(type.urlPrefix)) {
                    return type;
                }
            }
            if (url.startsWith("jdbc:mariadb:")) {
                return MYSQL;
            }
            return null;
        }
    }

    private DBCheckHandler() {
    }

    /**
     * 检测数据库连通性。
     *
     * @param url      JDBC 连接地址
     * @param username 用户名
     * @param password 密码
     * @param dbType   配置所属的数据库类型；连接地址明确指向其他类型的数据库时按地址的类型检测
     * @return 检测结果
     */
    public static CheckResult connCheck(String url, String username, String password, DBType dbType) {
        long start = System.currentTimeMillis();
        CheckResult result = new CheckResult();
        result.setAddress(url);

        String jdbcUrl = StringUtils.trimToEmpty(url);
        DBType type = jdbcUrl.isEmpty() ? null : DBType.ofUrl(jdbcUrl);
        if (type == null) {
            type = dbType;
        }
        result.setCheckTitle("数据库");
        result.setCheckType(type == null ? "" : type.name().toLowerCase());

        // With an untyped URL the fallback type's pattern fails it, e.g. a jdbc:postgresql URL
        // under MYSQL; a null type also ends here.
        Matcher m = type == null ? null : type.urlPattern.matcher(jdbcUrl);
        if (m == null || !m.matches()) {
            return fail(result, start, State.DBURL_ERROR, "数据库连接地址格式错误: " + url);
        }
        String host = m.group(1);
        int port = m.group(2) == null ? type.defaultPort : NumberUtils.toInt(m.group(2), -1);
        if (port < 0 || port > 65535) {
            return fail(result, start, State.DBURL_ERROR, "数据库连接地址端口错误: " + url);
        }

        // 端口探测
        try (Socket socket = new Socket()) {
            // Separates an unreachable host or closed port from a login or query failure; the
            // socket closes at once.
            socket.connect(new InetSocketAddress(host, port), TELNET_TIMEOUT);
        } catch (IOException e) {
            return fail(result, start, State.TELNET_FAIL, "无法连接 " + host + ":" + port + ": " + e.getMessage());
        }

        // 建立连接并执行校验语句
        try {
            Class.forName(type.driverClassName);
        } catch (ClassNotFoundException e) {
            log.warn("数据库驱动 {} 未找到，尝试使用已注册的驱动", type.driverClassName);
        }
        // This login timeout is process-wide in DriverManager, so other logins in the JVM get it
        // too.
        DriverManager.setLoginTimeout(LOGIN_TIMEOUT);
        // Only SQLException becomes CONNECT_FAIL; statement and connection are closed on every
        // path.
        try (Connection conn = DriverManager.getConnection(jdbcUrl, username, password);
                Statement st = conn.createStatement()) {
            st.execute(type.validationQuery);
        } catch (SQLException e) {
            return fail(result, start, State.CONNECT_FAIL, "数据库连接失败: " + e.getMessage());
        }

        return result.finish(State.SUCCESS, "success", start);
    }

    private static CheckResult fail(CheckResult result, long start, State state, String msg) {
        log.warn("数据库检测失败[{}]: {}", state, msg);
        return result.finish(state, msg, start);
    }
}
