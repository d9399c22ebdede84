/*
 * Reads database, Redis and session connection settings from the SystemConfig singleton on every
 * call and keeps no fields of its own. String values are trimmed, except the two passwords;
 * numeric keys other than redis.port, and all boolean keys, fall back to defaults when absent.
 */
package com.ralvalor.drs.configuration;

import com.ralvalor.agreement.config.SystemConfig;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 数据库、Redis 及会话的连接配置，取自系统配置文件 datasource.properties
 * （见 {@link SystemConfig}，文件位置由系统属性 datasource.properties 指定）。
 * <p>
 * 键：db.driverClassName、db.url、db.username、db.password、db.testOnBorrow、db.testWhileIdle、db.maxActive、db.initialSize；redis.host、redis.port、redis.pass、
 * redis.maxIdle、redis.maxTotal、redis.minIdle、redis.testOnBorrow；session.maxInactiveIntervalInSeconds。
 * 连接地址类的键（db.url、redis.host、redis.port 等）必须配置，连接池大小和会话时长缺省时取默认值。
 * </p>
 */
@Component
public class SystemConfigFile {

    /** redis 连接池默认最大空闲连接数 */
    private static final int DEFAULT_REDIS_MAX_IDLE = 8;
    /** redis 连接池默认最大连接数 */
    private static final int DEFAULT_REDIS_MAX_TOTAL = 8;
    /** redis 连接池默认最小空闲连接数 */
    private static final int DEFAULT_REDIS_MIN_IDLE = 0;
    /** 数据库连接池默认最大连接数、初始连接数 */
    private static final int DEFAULT_DB_MAX_ACTIVE = 20;
    private static final int DEFAULT_DB_INITIAL_SIZE = 1;
    /** 默认会话最大不活动时间(秒)，30分钟 */
    private static final int DEFAULT_MAX_INACTIVE_INTERVAL = 1800;

    /**
     * Looked up on each call rather than stored, so a getter always reads whatever the singleton
     * holds at that moment.
     */
    private SystemConfig config() {
        return SystemConfig.getInstance();
    }

    public String getDbDriverClassName() {
        return trim(config().getString("db.driverClassName"));
    }

    public String getDbUrl() {
        return trim(config().getString("db.url"));
    }

    public String getDbUsername() {
        return trim(config().getString("db.username"));
    }

    public String getDbPassword() {
        // Unlike the other strings the password is not trimmed, so spaces around it in the file
        // become part of it.
        return config().getString("db.password");
    }

    public boolean isTestOnBorrow() {
        return config().getBoolean("db.testOnBorrow", false);
    }

    public boolean isTestWhileIdle() {
        // The two database checks default differently: testWhileIdle is on and testOnBorrow off
        // unless configured.
        return config().getBoolean("db.testWhileIdle", true);
    }

    public int getDbMaxActive() {
        return config().getInt("db.maxActive", DEFAULT_DB_MAX_ACTIVE);
    }

    public int getDbInitialSize() {
        return config().getInt("db.initialSize", DEFAULT_DB_INITIAL_SIZE);
    }

    public String getRedisHost() {
        return trim(config().getString("redis.host"));
    }

    public int getRedisPort() {
        // The port is the only numeric key read with no fallback value.
        return config().getInt("redis.port");
    }

    /**
     * @return redis 密码，未配置或为空时返回 null（不做认证）
     */
    public String getRedisPass() {
        String pass = config().getString("redis.pass");
        return StringUtils.isEmpty(pass) ? null : pass;
    }

    public int getRedisMaxIdle() {
        // Unset, the Redis pool allows 8 idle and 8 total connections with none kept idle as a
        // minimum.
        return config().getInt("redis.maxIdle", DEFAULT_REDIS_MAX_IDLE);
    }

    public int getRedisMaxTotal() {
        return config().getInt("redis.maxTotal", DEFAULT_REDIS_MAX_TOTAL);
    }

    public int getRedisMinIdle() {
        return config().getInt("redis.minIdle", DEFAULT_REDIS_MIN_IDLE);
    }

    public boolean isRedisTestOnBorrow() {
        return config().getBoolean("redis.testOnBorrow", false);
    }

    /**
     * @return http 会话(redis 保存)的最大不活动时间，单位秒
     */
    public int getMaxInactiveIntervalInSeconds() {
        return config().getInt("session.maxInactiveIntervalInSeconds", DEFAULT_MAX_INACTIVE_INTERVAL);
    }

    /**
     * Null passes through unchanged, so a missing key yields null instead of failing here.
     */
    private static String trim(String value) {
        return value == null ? null : value.trim();
    }
}
