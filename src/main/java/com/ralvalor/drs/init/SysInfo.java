/*
 * Plain holder for system settings: database connection, feature switches, peer addresses, app-key
 * checks, timeouts, pool and buffer sizes, host lists, and request and response size limits. Each
 * getter returns its field unchanged, except getHzjUrl, which substitutes an empty string. Setters
 * store values without validation. Primitive fields read as 0 until set, and the two Double limits
 * read as null.
 */
package com.ralvalor.drs.init;

import com.ralvalor.basecode.util.HelpFunction;

/**
 * 将读取到的配置文件封装成实体
 */
public class SysInfo {

    /**
     * These database settings are kept exactly as given; a blank or malformed value is stored
     * without any check.
     */
    private String dbIp;

    /**
     * Port as an int, so an unset value reads as 0 rather than failing.
     */
    private int dbPort;

    private String dbSid;

    private String dbUser;

    private String dbPwd;

    // 是否启用客户端代理功能(1-启用,非1或空-不启用)
    private int agent;

    private String hzjUrl;

    //linux操作系统还是windows操作系统
    private int exeType;

    private String hzjWsUserID;

    //0-不使用字典表的缓存  非0-使用字典表缓存
    private int useDictCache;

	/**
	 * Indentation differs here, but it is an ordinary int switch that defaults to 0 like the other
	 * primitive fields.
	 */
	private int authenticateSwitch;

    private int networkArea;
 
    private String oppositeIpPort;

    private String oppositeUrl;

	/**
	 * Kept as text rather than a number, so any numeric use needs a parse by the reader.
	 */
	private String sessionValidTime;

    /**
     * Both app-key settings are Strings, so comparisons against them are textual rather than
     * numeric.
     */
    private String ifCheckAppKey;

    private String ifCheckAppKeyPower;

    private String drsAppId;

    /**
     * The three timeouts are plain ints with no stated unit, and each defaults to 0 when never
     * set.
     */
    private int dbTimeout;

    private int redisTimeout;

    private int drsInterfaceTimeout;

    private int threadPoolNum;

    /**
     * A long buffer size that reads as 0 until a setter supplies a value.
     */
    private long kryoSerializeBuffsize;

    private String unicastHosts;

    private String sodUrl;

    private String sodVersion;

	/**
	 * These Double wrappers stay null until set, so unboxing either getter into a double before a
	 * setter runs throws NullPointerException.
	 */
	private Double maxRequestSize;

	private Double maxResponseSize;


    public String getSodUrl() {
        return sodUrl;
    }

    public void setSodUrl(String sodUrl) {
        this.sodUrl = sodUrl;
    }

    public String getSodVersion() {
        return sodVersion;
    }

    public void setSodVersion(String sodVersion) {
        this.sodVersion = sodVersion;
    }

    public String getIfCheckAppKeyPower() {
        return ifCheckAppKeyPower;
    }

    public void setIfCheckAppKeyPower(String ifCheckAppKeyPower) {
        this.ifCheckAppKeyPower = ifCheckAppKeyPower;
    }

    public String getIfCheckAppKey() {
        return ifCheckAppKey;
    }

    public void setIfCheckAppKey(String ifCheckAppKey) {
        this.ifCheckAppKey = ifCheckAppKey;
    }

    public String getSessionValidTime() {
		return sessionValidTime;
	}

	public void setSessionValidTime(String sessionValidTime) {
		this.sessionValidTime = sessionValidTime;
	}

	public String getDbIp() {
        return dbIp;
    }

    public void setDbIp(String dbIp) {
        this.dbIp = dbIp;
    }

    public int getDbPort() {
        return dbPort;
    }

    public void setDbPort(int dbPort) {
        this.dbPort = dbPort;
    }

    public String getDbSid() {
        return dbSid;
    }

    public void setDbSid(String dbSid) {
        this.dbSid = dbSid;
    }

    public String getDbUser() {
        return dbUser;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    public String getDbPwd() {
        return dbPwd;
    }

    public void setDbPwd(String dbPwd) {
        this.dbPwd = dbPwd;
    }

    public int getAgent() {
        return agent;
    }

    public void setAgent(int agent) {
        this.agent = agent;
    }

    /**
     * Returns "" whenever HelpFunction.isEmpty reports the stored value empty, so callers may
     * concatenate the result without a null check on that path.
     */
    public String getHzjUrl() {
        return HelpFunction.isEmpty(hzjUrl) ? "" : hzjUrl;
    }

    /**
     * Stores the raw value; the empty-string substitution happens only when the value is read, so
     * the field itself may differ from what getHzjUrl returns.
     */
    public void setHzjUrl(String hzjUrl) {
        this.hzjUrl = hzjUrl;
    }

    public int getExeType() {
        return exeType;
    }

    public void setExeType(int exeType) {
        this.exeType = exeType;
    }

    public String getHzjWsUserID() {
        return hzjWsUserID;
    }

    public void setHzjWsUserID(String hzjWsUserID) {
        this.hzjWsUserID = hzjWsUserID;
    }

    public int getUseDictCache() {
        return useDictCache;
    }

    public void setUseDictCache(int useDictCache) {
        this.useDictCache = useDictCache;
    }

	public int getAuthenticateSwitch() {
		return authenticateSwitch;
	}

	public void setAuthenticateSwitch(int authenticateSwitch) {
		this.authenticateSwitch = authenticateSwitch;
	}

    public int getNetworkArea() {
        return networkArea;
    }

    public void setNetworkArea(int networkArea) {
        this.networkArea = networkArea;
    }

    public String getOppositeIpPort() {
        return oppositeIpPort;
    }

    public void setOppositeIpPort(String oppositeIpPort) {
        this.oppositeIpPort = oppositeIpPort;
    }

    public String getOppositeUrl() {
        return oppositeUrl;
    }

    public void setOppositeUrl(String oppositeUrl) {
        this.oppositeUrl = oppositeUrl;
    }

    public String getDrsAppId() {
        return drsAppId;
    }

    public void setDrsAppId(String drsAppId) {
        this.drsAppId = drsAppId;
    }

    public int getDbTimeout() {
        return dbTimeout;
    }

    public void setDbTimeout(int dbTimeout) {
        this.dbTimeout = dbTimeout;
    }

    public int getRedisTimeout() {
        return redisTimeout;
    }

    public void setRedisTimeout(int redisTimeout) {
        this.redisTimeout = redisTimeout;
    }

    public int getDrsInterfaceTimeout() {
        return drsInterfaceTimeout;
    }

    public void setDrsInterfaceTimeout(int drsInterfaceTimeout) {
        this.drsInterfaceTimeout = drsInterfaceTimeout;
    }

    public int getThreadPoolNum() {
        return threadPoolNum;
    }

    public void setThreadPoolNum(int threadPoolNum) {
        this.threadPoolNum = threadPoolNum;
    }

    public long getKryoSerializeBuffsize() {
        return kryoSerializeBuffsize;
    }

    public void setKryoSerializeBuffsize(long kryoSerializeBuffsize) {
        this.kryoSerializeBuffsize = kryoSerializeBuffsize;
    }

    public String getUnicastHosts() {
        return unicastHosts;
    }

    public void setUnicastHosts(String unicastHosts) {
        this.unicastHosts = unicastHosts;
    }

	/**
	 * Returns the wrapper as stored, possibly null.
	 */
	public Double getMaxRequestSize() {
		return maxRequestSize;
	}

	public void setMaxRequestSize(Double maxRequestSize) {
		this.maxRequestSize = maxRequestSize;
	}

	/**
	 * Returns the wrapper as stored, possibly null.
	 */
	public Double getMaxResponseSize() {
		return maxResponseSize;
	}

	public void setMaxResponseSize(Double maxResponseSize) {
		this.maxResponseSize = maxResponseSize;
	}
}
