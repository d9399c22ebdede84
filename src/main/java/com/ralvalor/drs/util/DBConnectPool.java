/*
 * Hands out JDBC connections by external data source id. Local sources come from Hibernate's
 * connection provider; all others come from a HikariCP pool that is built on first use and cached
 * in a static map keyed by data source id. The private constructor, reached only through
 * getInstance, pulls the HibernateUtil and DrsCacheService beans from BeanUtils into static
 * fields. The pool map is changed only inside methods synchronized on the singleton:
 * getHikariCPDataSource creates a pool, reInitDataSource replaces it and delDataSource drops it.
 */
package com.ralvalor.drs.util;

import com.ralvalor.basecode.db.DBConnectionPool;
import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.drs.model.DBConnectPoolParam;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.service.DrsCacheService;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import org.hibernate.connection.ConnectionProvider;
import org.hibernate.engine.SessionFactoryImplementor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBConnectPool {
	private static final Logger log = LoggerFactory.getLogger(DBConnectPool.class);

	/**
	 * Keyed by OutsideDataSource id; each value is an open pool until reInitDataSource or
	 * delDataSource closes it.
	 */
	private static HashMap<String,HikariDataSource> hikariCPpools=new HashMap<>();

	/**
	 * Set by the private constructor, so both static beans stay null until getInstance has run
	 * once.
	 */
	private static HibernateUtil hu = null;
	private static DrsCacheService drsCacheService=null;
	private static DBConnectPool pool = null;


	private DBConnectPool() {
		hu =BeanUtils.getBean(HibernateUtil.class);
		drsCacheService= BeanUtils.getBean(DrsCacheService.class);
	}

	/**
	 * Synchronized on the class so two first callers cannot both construct an instance and
	 * overwrite the static beans.
	 */
	public static synchronized DBConnectPool getInstance() {
		if (pool == null) {
			pool = new DBConnectPool();
		}
		return pool;
	}

	/**
	 * 获取本地连接
	 * @return
	 */
	public Connection getLocalConnection() {
		Connection conn = null;
		try {
			// Borrows from the Hibernate session factory's own provider, so none of the HikariCP
			// settings below apply here; any exception is logged and turned into a null return.
			ConnectionProvider cp = ((SessionFactoryImplementor) hu.getSf()).getConnectionProvider();
			conn = cp.getConnection(); // 获取数据库连接
		}
		catch (Exception e) {
			log.error("获取本地数据库连接失败：" , e);
			return null;
		}
		if(log.isDebugEnabled()) {
			log.debug("获取到本地连接");
		}
		return conn;
	}

	/**
	 * 获取某一数据源下的连接
	 * @param dsid 数据源ID
	 * @return
	 */
	public Connection getConnection(String dsid) {
		if(log.isDebugEnabled()) {
			log.debug("进入 getConnection()...");
		}
		Connection conn = null;

		// An id missing from the cache gives null, and a local source short-circuits to
		// getLocalConnection.
		OutsideDataSource ds = drsCacheService.getDSByDsId(dsid);
		if(ds==null) {
			return null;
		}
		if(ds.isLocal()) {
			if(log.isDebugEnabled()) {
				log.debug("外部数据源【{}】是本地库", ds.getDsName());
			}
			conn = getLocalConnection();
			return conn;
		}
		HikariDataSource bds=getHikariCPDataSource(ds);
		try {
			// A SQLException is only logged, so callers must also treat a null return as failure
			// here.
			conn = bds.getConnection(); // 获取数据库连接
		} catch (SQLException e) {
			log.error("获取【"+ds.getDsName()+"】数据库连接失败："+e.getErrorCode()+","+e.getMessage());
		}
		return conn;
	}

	/**
	 * 重新初始化数据源
	 * @param ds 外部数据源信息
	 */
	public synchronized void reInitDataSource(OutsideDataSource ds) {
		if(log.isDebugEnabled()) {
			log.debug("重新初始化数据源【{}】",ds.getDsName());
		}
		// Runs under the instance lock, so no other synchronized method sees this id holding a
		// closed pool; the replacement pool is stored under the same id.
		HikariDataSource hikariDataSource=hikariCPpools.get(ds.getId());
		if(hikariDataSource!=null) {
			HikariDataSource dataSource=hikariCPpools.remove(ds.getId());
			if(dataSource!=null)
				dataSource.close();		//关闭旧连接池
			dataSource=null;
		}
		hikariDataSource=initHikariCPDataSource(ds);
		hikariCPpools.put(ds.getId(), hikariDataSource);
	}

	/**
	 * 将外部数据源类型转换为数据库类型，未知类型按1处理
	 * @param outDsType
	 * @return
	 */
	@Deprecated
	public static int getDBType(int outDsType) {
		// Maps 0, 1 and 2 to the Oracle, SQL Server and MySQL constants; any other value, such as
		// 5 or -1, gets the Oracle constant.
		int type=0;
		switch(outDsType) {
		case 0:
			type=DBConnectionPool.DB_TYPE_ORACLE;
			break;
		case 1:
			type=DBConnectionPool.DB_TYPE_SQLSERVER;
			break;
		case 2:
			type=DBConnectionPool.DB_TYPE_MYSQL;
			break;
		default:
			type=DBConnectionPool.DB_TYPE_ORACLE;
			break;
		}
		return type;
	}

	private synchronized HikariDataSource getHikariCPDataSource(OutsideDataSource ds) {
		// Synchronized so two threads asking for a new id build only one pool; later calls reuse
		// the cached pool.
		HikariDataSource bds=hikariCPpools.get(ds.getId());
		if(bds==null) {
			bds=initHikariCPDataSource(ds);
			hikariCPpools.put(ds.getId(), bds);
		}
		return bds;
	}

	/**
	 * 初始化HikariCP连接池参数
	 * @param ds
	 * @return
	 */
	private HikariDataSource initHikariCPDataSource(OutsideDataSource ds) {
		if(log.isDebugEnabled()) {
			log.debug("进入 initHikariCPDataSource()...");
		}
		HikariDataSource bds = new HikariDataSource();
		// Pool settings are looked up by data source id; when none is stored, a
		// default-constructed DBConnectPoolParam supplies the timeout and sizes.
		DBConnectPoolParam dp = hu.getBean(DBConnectPoolParam.class, ds.getId());
		if(dp==null) {
			dp=new DBConnectPoolParam();
		}
		// #### JDBC参数
		int dbType = DBConnectPool.getDBType(ds.getDbType());
		bds.setDriverClassName(DBConnectionPool.getDriverClass(dbType));
		bds.setJdbcUrl(ds.getUrl());
		bds.setUsername(ds.getUsername());
		bds.setPassword(ds.getPassword());

		// #### 连接设置
		bds.setReadOnly(false);
		// HikariCP takes these timeouts in milliseconds; the maximum size caps borrowed
		// connections, and the minimum idle count sets how many it keeps open.
		bds.setConnectionTimeout(dp.getMaxWait());    // 获取连接超时时间时长
		bds.setIdleTimeout(600000);    // 连接空闲超时时间（10分钟）
		bds.setMaximumPoolSize(dp.getMaxActiveSize());    // 最大活动连接数
		bds.setJdbc4ConnectionTest(true);    // 连接检测
		// Connections come out with auto-commit off, so whoever borrows one must commit or roll
		// back.
		bds.setAutoCommit(false);		//更新中自行提交
		bds.setMinimumIdle(dp.getMinIdleSize());

		// 连接检测sql
		String testSql = DBConnectionPool.getTestSqlWithDB(DBConnectPool.getDBType(ds.getDbType()));
		bds.setConnectionTestQuery(testSql);
		if(log.isDebugEnabled()) {
			log.debug("原始 dbType={}",ds.getDbType());
			log.debug("转换后：{}",DBConnectPool.getDBType(ds.getDbType()));
		}

		return bds;
	}

	/**
	 * 根据数据源标识删除连接池
	 * @param dsId
	 */
	public synchronized void delDataSource(String dsId) {
		if(log.isDebugEnabled()) {
			log.debug("删除数据源【{}】",dsId);
		}
		// Drops the map entry and closes its pool. The next getConnection for this id builds a fresh pool.
		HikariDataSource dataSource=hikariCPpools.remove(dsId);
		if(dataSource!=null)
			dataSource.close();		//关闭连接池
	}
}
