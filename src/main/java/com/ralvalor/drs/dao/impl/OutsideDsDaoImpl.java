/*
 * Manages outside data source records, their connection pool parameters and web service configs,
 * and tests connections to them. A dsType of 0 marks a database source. On add and update, its URL
 * is rebuilt from dbType, ip, port and database name, except for dbType 3, which keeps the entered
 * URL. On read, extractDBParam parses ip, port and name back out of the URL. Adding a database
 * source also saves a DBConnectPoolParam keyed by the new id, deleting removes both, and a
 * successful update reinitialises that source through DBConnectPool.
 */
package com.ralvalor.drs.dao.impl;

import com.ralvalor.basecode.db.DBConnectionPool;
import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.basecode.db.Table;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.dao.OutsideDsDao;
import com.ralvalor.drs.model.DBConnectPoolParam;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideDataSourceConfig;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.UUIDUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.util.StringUtils;

@Repository
@SuppressWarnings("unchecked")
public class OutsideDsDaoImpl implements OutsideDsDao {
	
	private static final Logger log = LoggerFactory.getLogger(OutsideDsDaoImpl.class);

	@Resource(name="hu")
	private HibernateUtil hu;

	@Override
	public OutsideDataSource getDS(String id) {
		OutsideDataSource ods = hu.getBean(OutsideDataSource.class, id);
		if (ods == null) {
			log.warn("查询ID=" + id + "的数据源返回空");
			return null;
		}
		// Only database sources, those with dsType 0, get ip, port and name parsed from the URL.
		if (ods.getDsType() ==0) {
			extractDBParam(ods);
		}
		return ods;
	}

	@Override
	public OutsideDataSource add(OutsideDataSource ods) {
		// A lowercased UUID becomes the id before anything is saved, and the pool param reuses it
		// as its dsid, so both records share one key.
		ods.setId(UUIDUtils.getUUID().toLowerCase());
		if (ods.getDsType() == 0) {
			// The URL is rebuilt only when an ip was given and dbType is not 3; otherwise the
			// supplied URL is kept.
			if(ods.getDbType() != 3 && !HelpFunction.isEmpty(ods.getIp())) {
				updateUrl(ods);
			}
			DBConnectPoolParam param = new DBConnectPoolParam();
			param.setDsid(ods.getId());
			// The source and its pool param are saved in one addBeans call, and null is returned
			// if that call reports failure.
			if(hu.addBeans(new Object[]{ods, param})) {
				return ods;
			}
			return null;
		} else {
			return (OutsideDataSource)hu.addBean(ods);
		}
	}

	@Override
	public DBConnectPoolParam getDbPoolByDsId(String dsId) {
		DBConnectPoolParam dp = hu.getBean(DBConnectPoolParam.class, dsId);
		if (dp == null) {
			log.warn("数据源" + dsId + "无数据库连接池相关配置");
			return null;
		}
		return dp;
	}

	@Override
	public boolean updateDbPool(DBConnectPoolParam dbpp) {
		boolean flag = hu.updateBean(dbpp);
		return flag;
	}

	// 删除数据源时一并删除其连接池配置
	@Override
	public boolean del(String id) {
		OutsideDataSource ods = getDS(id);
		if (ods == null) { // 原来就没有，间接表明删除成功
			return true;
		}
		// Non-database sources are saved without a pool param, so only the source row is deleted.
		if(ods.getDsType() != 0) {
			return hu.delBean(ods);
		}
		// The pool param is looked up by the data source id, because add stored it with dsid equal
		// to that id.
		DBConnectPoolParam dp = hu.getBean(DBConnectPoolParam.class, id);
		if (dp == null) { // 原来就没有，间接表明连接池已经删除成功
			log.debug("dp为空");
			return hu.delBean(ods);
		}
		log.debug("dp不为空");
		log.debug("dsid=" + dp.getDsid());
		// When a pool param exists, both records are deleted in one call.
		return hu.delBean(new Object[] { ods, dp });
	}

	@Override
	public List<OutsideDataSource> getAllDS() {
		List<OutsideDataSource> list = hu.getBeansByNamedHql("hql_getAllDs");
		// extractDBParam returns early for any dsType above 0, so only database sources are
		// changed by this call.
		for(OutsideDataSource ods : list){
			//对于基础类型数据源，需要解析出ip、port等
			extractDBParam(ods);
			// Web service sources of dsType 1 always get a config attached, an empty one when none
			// is stored, so callers never find a null config on them.
			if (ods.getDsType() == 1 && ods.getResType() == Const.DATASOURCE_TYPE_WEBSERVICE) {
				OutsideDataSourceConfig odsc = getOsdcByDsId(ods.getId());
				if(odsc == null){
					odsc = new OutsideDataSourceConfig();
				}
				ods.setOdsc(odsc);
			}
		}
		return list;
	}

	@Override
	public boolean update(OutsideDataSource ods) {
		// dbType 3 keeps its entered URL; other database types have it rebuilt from the separate
		// parts before saving.
		if (ods.getDsType() == 0 && ods.getDbType() != 3) {
			updateUrl(ods);
		}

		if ("******".equals(ods.getPassword())) {// 没有修改密码
			// 根据数据源ID查询数据源信息
			OutsideDataSource dataSource = hu.getBean(OutsideDataSource.class, ods.getId());
			// The stored password replaces the mask, so the mask string is not written to the
			// record.
			ods.setPassword(dataSource.getPassword());
		}
		boolean flag = hu.updateBean(ods);

		// The pool for this source is reinitialised only after the update reports success.
		if (flag) {
			DBConnectPool.getInstance().reInitDataSource(ods);
		}

		return flag;
	}

	@Override
	public boolean testLink(OutsideDataSource ods) {
		
		// dsType 1 sources are checked by pinging their URL rather than by opening a connection.
		if(ods.getDsType() == 1){//ping地址
			return HelpFunction.ping(ods.getUrl());
		}else{
			// A local source is tested with a connection from DBConnectPool and returns here; the
			// finally block closes that connection so the test does not keep it.
			if (ods.getIsLocal() == 1) {
				Connection conn = null;
				try {
					conn = DBConnectPool.getInstance().getLocalConnection();
					return conn != null;
				} catch (Exception e) {
					log.error("...连接数据库时出现错误：" + e.getMessage());
					return false;
				} finally {
					try {
						if (conn != null) {
							conn.close();
							conn = null;
						}
					} catch (Exception e2) {
						log.error(e2.getMessage(), e2);
					}
				}
			}
			
			// For an existing source, the masked password is swapped for the stored one so that
			// testing from an edit form can still log in.
			if(!StringUtils.isEmpty(ods.getId()))
			{
				if ("******".equals(ods.getPassword())) {
					// 没有修改密码 根据数据源ID查询数据源信息
					OutsideDataSource dataSource = hu.getBean(OutsideDataSource.class, ods.getId());
					ods.setPassword(dataSource.getPassword());
				}
			}
			
			DBUtil dbu = DBUtil.getInstance("test");
			// dbType 3 connects with the raw URL through testJqDBConnection; other types pass ip,
			// port and name separately.
			if(ods.getDbType() == 3) {// 直接使用url连接
				return	testJqDBConnection(ods);
			}
			return dbu.testDBConnection(DBConnectPool.getDBType(ods.getDbType()), ods.getIp(), ods.getPort(), ods.getDbName(),
					ods.getUsername(), ods.getPassword());
		}	
	}

	@Override
	public List<Table> getTablesAndViews(String id) {
		try {
			// Returns null, not an empty list, when a SQLException is thrown.
			return DBUtil.getTablesAndViews(DBConnectPool.getInstance().getConnection(id),
					DBUtil.ObjectTypes.all);
		} catch (SQLException e) {
			log.error(e.getMessage());
			return null;
		}
	}

	private String getNextId() {
		List<?> list = hu.getBeansByNamedSql("sql_getDSNextId");
		StringBuilder nextId = new StringBuilder();
		nextId.append(list.get(0).toString());

		int size = 8 - nextId.length();
		for (int x = size; x > 0; x--) {
			nextId.insert(0, "0");
		}
		nextId.insert(0, "DS-");

		return nextId.toString();
	}

	/**
	 * Overwrites whatever URL was set with one built from the separate connection fields.
	 */
	private void updateUrl(OutsideDataSource ods) {
		String url = DBConnectionPool.getDBLinkUrl(
				DBConnectPool.getDBType(ods.getDbType()), ods.getIp(),
				ods.getPort(), ods.getDbName(), true, "UTF-8");

		// 更新url
		ods.setUrl(url);
	}

	// 从数据库连接字串中解析出IP、端口、数据库名等
	private void extractDBParam(OutsideDataSource ods) {
		// Nothing is parsed when the URL is empty, a JNDI name is set, or the source is not a
		// database source.
		if (HelpFunction.isEmpty(ods.getUrl()) || !HelpFunction.isEmpty(ods.getJndi()) || ods.getDsType() >0 ) {
			return;
		}
		String[] params = null;
		String[] ipPort = null;

		log.debug("url=" + ods.getUrl());
		try {
			switch (ods.getDbType()) {
			case 2:
				log.debug("MySql数据库");

				String[] msUrl = ods.getUrl().split("//");
				if (msUrl.length != 2) {
					return;
				}

				params = msUrl[1].split("/");
				if (params.length != 2) {
					return;
				}

				ipPort = params[0].split(":");
				if (ipPort.length != 2) {
					return;
				}

				ods.setIp(ipPort[0]);
				ods.setPort(HelpFunction.getInt(ipPort[1], 3306));
				ods.setDbName(params[1].split("\\?")[0]);
				return;
			case 1:
				log.debug("SqlServer数据库");

				String[] ssUrl = ods.getUrl().split("//");
				if (ssUrl.length != 2) {
					return;
				}

				params = ssUrl[1].split(";");
				if (params.length != 2) {
					return;
				}

				ipPort = params[0].split(":");
				if (ipPort.length != 2) {
					return;
				}

				ods.setIp(ipPort[0]);
				ods.setPort(HelpFunction.getInt(ipPort[1], 1433));
				ods.setDbName(params[1].split("=")[1]);

				return;
			case 3:
				// dbType 3 URLs are used as entered and are not parsed.
				return;
			default: // Oracle
				log.debug("Oracle数据库");
				if (HelpFunction.isEmpty(ods.getUrl())) {
					return;
				}
				if(ods.getUrl().indexOf("@")==-1){
					log.warn("错误的数据库连接字符串："+ods.getUrl());
					return;
				}
				// For "jdbc:oracle:thin:@host:1521:orcl", the parts give port "1521" and name
				// "orcl" through the else branch; for "@//host:1521/orcl", the slashes are
				// stripped and port and name are split on "/".
				params = ods.getUrl().split("@")[1].split(":");
				String ip = params[0];
				if(ip.startsWith("//")){
					ip=ip.substring(2);
				}
				ods.setIp(ip);
				String[] ps = params[1].split("/");
				if (ps.length > 1) {
					ods.setPort(HelpFunction.getInt(ps[0], 1521));
					ods.setDbName(ps[1]);
				} else {
					ods.setPort(HelpFunction.getInt(params[1], 1521));
					ods.setDbName(params[2]);
				}
				return;
			}
		} catch (Exception e) {
			// Parse errors are logged with the source id and URL and otherwise swallowed, leaving
			// any fields already set.
			log.info("ods-id:{}, url:{}", ods.getId(), ods.getUrl());
			log.error(e.getMessage(),e);
		}
	}

	@Override
	public boolean testJqDBConnection(OutsideDataSource ods) {
		Connection con = null;
		try {
			// Loads the driver class for the dbType before DriverManager opens a connection with
			// the raw URL, username and password.
			Class.forName(DBConnectionPool.getDriverClass(DBConnectPool.getDBType(ods
					.getDbType())));
			con = DriverManager.getConnection(ods.getUrl(),
					ods.getUsername(), ods.getPassword());

			if (con != null) {
				log.debug("...参数正确，可以正常连接。");
				return true;
			}
			return false;
		} catch (Exception e) {
			log.error("...连接数据库时出现错误：" + e.getMessage());
			return false;
		} finally {
			// The test connection is closed whenever it was opened, and errors from closing are
			// ignored.
			try {
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e2) {
			}
		}
	}

	@Override
	public OutsideDataSourceConfig getOsdcByDsId(String dsId) {
		OutsideDataSourceConfig odsc = hu.getBean(OutsideDataSourceConfig.class, dsId);
		return odsc;
	}
	
	@Override
	public void addOutsideDataSourceConfig(OutsideDataSourceConfig odsc){
		hu.addBean(odsc);
	}
	
	@Override
	public void updateOutsideDataSourceConfig(OutsideDataSourceConfig odsc){
		// Inserts the config when none is stored under its id, and updates it otherwise.
		OutsideDataSourceConfig entity = getOsdcByDsId(odsc.getId());
		if(entity == null){
			hu.addBean(odsc);
		}else{
			hu.updateBean(odsc);
		}
	}

}
