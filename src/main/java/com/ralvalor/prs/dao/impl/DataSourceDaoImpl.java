/*
 * Implements DataSourceDao on top of the drs DAOs, where fmDao maps a local table name to a list
 * of outside tables and every lookup by local name uses only the list's first entry. Adding writes
 * an OutsideDataSource record, then imports the field mapping and deletes the record again if the
 * import reports an error. Deleting removes the local table, the outside table and the source
 * record in that order, then evicts the source from the DBConnectPool singleton; updating is that
 * delete followed by an add under the same local name. Outside table columns are read over a fresh
 * JDBC connection. Several methods clear the owner in the caller's bean when it equals the user
 * name, so they modify their argument.
 */
package com.ralvalor.prs.dao.impl;

import com.ralvalor.basecode.db.DBConnectionPool;
import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.basecode.db.Table;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.dao.FieldMappingDao;
import com.ralvalor.drs.dao.LocalColumnDao;
import com.ralvalor.drs.dao.LocalTableDao;
import com.ralvalor.drs.dao.OutsideDsDao;
import com.ralvalor.drs.dao.OutsideTableDao;
import com.ralvalor.drs.model.LocalTable;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.MvcUtil;
import com.ralvalor.prs.bean.DataSourceBean;
import com.ralvalor.prs.dao.DataSourceDao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 
 * Description: 数据源处理的实现类
 */
@Repository
public class DataSourceDaoImpl implements DataSourceDao {

	private static final Logger log = LoggerFactory
			.getLogger(DataSourceDaoImpl.class);

	@Autowired
	private FieldMappingDao fmDao; // 字段映射操作接口
	@Autowired
	private OutsideDsDao dsDao; // 外部数据源操作接口
	@Autowired
	private OutsideTableDao otDao; // 外部表操作接口
	@Autowired
	private LocalTableDao ltDao; // 本地表操作接口
	@Autowired
	private LocalColumnDao lcDao;

	@Override
	public boolean checkLocTabName(String locTabName) throws Exception {
		OutsideDataSource ods = new OutsideDataSource();
		// 查询外部数据源信息
		List<OutsideTable> outTabList = fmDao.getOutsideTable(locTabName);
		// Throws when no outside table maps to the name, so get(0) below is reached only with at
		// least one entry.
		checkOutTabList(outTabList, locTabName);
		// With several outside tables only index 0 is tested; the warning records its id.
		if (outTabList.size() > 1) {
			log.warn("本地表: " + locTabName
					+ "存在多个外部数据源, 处理仅针对优先级最高的数据源: "
					+ outTabList.get(0).getId());
		}
		ods = dsDao.getDS(outTabList.get(0).getOutdsId());
		// 测试数据源是否可连通
		boolean pass = dsDao.testLink(ods);
		return pass;
	}

	@Override
	public boolean checkDataSourceBean(DataSourceBean dataSourceBean)
			throws Exception {
		String[] jdbcUrlFace = null;
		String[] params = null;
		String[] ipPort = null;
		switch (dataSourceBean.getDbType()) {
		case 1:
			jdbcUrlFace = dataSourceBean.getDbUrl().split("//");
			// 判定路径是否合理
			if (jdbcUrlFace.length != 2)
				return false;
			params = jdbcUrlFace[1].split(";");
			// 判定路径是否合理
			if (params.length != 2)
				return false;

			ipPort = params[0].split(":");
			// 判定路径是否合理
			if (ipPort.length != 2)
				return false;

			break;
		case 2:
			jdbcUrlFace = dataSourceBean.getDbUrl().split("//");
			// 判定路径是否合理
			if (jdbcUrlFace.length != 2)
				return false;
			params = jdbcUrlFace[1].split("/");
			// 判定路径是否合理
			if (params.length != 2)
				return false;

			ipPort = params[0].split(":");
			// 判定路径是否合理
			if (ipPort.length != 2)
				return false;

			break;

		default:
			// Example: "jdbc:x:thin:@host:1521:sid" splits on "@" into two, and "host:1521:sid" on
			// ":" into the three parts required.
			jdbcUrlFace = dataSourceBean.getDbUrl().split("@");
			// 判定路径是否合理
			if (jdbcUrlFace.length != 2)
				return false;
			params = jdbcUrlFace[1].split(":");
			// 判定路径是否合理
			if (params.length != 3)
				return false;
			break;
		}

		// 创建该数据源连接，获取表中所有字段名，字符类型及字符长度
		Table outTableBean = getOutTabCols(dataSourceBean);

		// getOutTabCols either throws or returns DBUtil's result, so false is reached only if
		// DBUtil itself returns null.
		if (outTableBean != null) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean addDataSource(String locTabName,
			DataSourceBean dataSourceBean) throws Exception {
		String retStr = null;
		OutsideDataSource ods = new OutsideDataSource();
		copyToODS(dataSourceBean, ods);
		// Runs after copyToODS, which stores no owner, so clearing it only changes the owner
		// passed to importMap.
		ifUserNameEqTabOwner(dataSourceBean);				//若userName同tabOwner相同，tabOwner置空
		// 加入到外部数据源表,并生成返回信息ods--outdsId
		OutsideDataSource addedDs = dsDao.add(ods);
		// importMap reports success with null and failure with a message; the new source id links
		// the outside table to locTabName.
		retStr = otDao.importMap(addedDs.getId(),
				dataSourceBean.getOutTableName(), locTabName,
				dataSourceBean.getOutTableOwner());
		if (retStr != null) { // 字段映射创建失败.
			// The source record just added is deleted before throwing, so a failed mapping does
			// not keep it; the exception carries importMap's message.
			dsDao.del(addedDs.getId());
			throw new Exception(retStr);
		}
		return true;
	}

	@Override
	public boolean updateDataSource(String locTabName,
			DataSourceBean dataSourceBean) throws Exception {

		List<OutsideTable> outTabList = fmDao.getOutsideTable(locTabName);
		checkOutTabList(outTabList, locTabName);
		ifUserNameEqTabOwner(dataSourceBean);				//若userName同tabOwner相同，tabOwner置空
		OutsideTable outTable = outTabList.get(0);// 取出外部表
		String outTableID = outTable.getId();
		// && short-circuits: if the local table delete fails nothing else is removed, and false is
		// returned; a later step failing leaves the earlier deletions done.
		if (ltDao.deleteTable(locTabName)
				&& otDao.deleteOutsideTable(outTableID)
				&& dsDao.del(outTable.getOutdsId())) {
			// The pool entry for the old source id is evicted before addDataSource registers a
			// fresh source record.
			DBConnectPool.getInstance().delDataSource(outTable.getOutdsId());
			// addDataSource returns true or throws, so a throw here leaves the old mapping already
			// deleted and propagates to the caller.
			if (addDataSource(locTabName, dataSourceBean)) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	public boolean deleteDataSource(String locTabName) throws Exception {
		// 查询外部数据源信息
		List<OutsideTable> outTabList = fmDao.getOutsideTable(locTabName);
		checkOutTabList(outTabList, locTabName);
		OutsideTable outTable = outTabList.get(0);// 取出外部表
		String outTableID = outTable.getId();
		if (ltDao.deleteTable(locTabName)
				&& otDao.deleteOutsideTable(outTableID)
				&& dsDao.del(outTable.getOutdsId())) {
			DBConnectPool.getInstance().delDataSource(outTable.getOutdsId());
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean updateDataSourceState(String locTabName, int tabState)
			throws Exception {
		// 查询外部数据源信息
		List<OutsideTable> outTabList = fmDao.getOutsideTable(locTabName);
		checkOutTabList(outTabList, locTabName);
		OutsideTable outTable = outTabList.get(0);// 取出外部表
		// tabState is stored as decimal text in the privileges field, e.g. 1 becomes "1".
		outTable.setPrivileges(String.valueOf(tabState));
		return otDao.updateOutsideTable(outTable);
	}

	@Override
	public Table getOutTabCols(DataSourceBean dataSourceBean) throws Exception {
		Table table = new Table();
		Connection conn = null;
		// Cleared before the owner check below, so an owner equal to the user name, ignoring case,
		// takes the name-only lookup.
		ifUserNameEqTabOwner(dataSourceBean);				//若userName同tabOwner相同，tabOwner置空
		// 连接数据库读表
		try {
			// The driver class is found from dbType through DBConnectPool.getDBType and
			// DBConnectionPool.getDriverClass, then DriverManager opens a direct connection with
			// the bean's credentials.
			Class.forName(DBConnectionPool.getDriverClass(DBConnectPool
					.getDBType(dataSourceBean.getDbType())));
			conn = DriverManager.getConnection(dataSourceBean.getDbUrl(),
					dataSourceBean.getDbUserName(),
					dataSourceBean.getDbPassword());
			// 创建该数据源连接，获取表中所有字段名，字符类型及字符长度
			if (HelpFunction.isEmpty(dataSourceBean.getOutTableOwner())) {
				table = DBUtil.getTableOrViewStructure(conn,
						dataSourceBean.getOutTableName());
			} else {
				table = DBUtil.getTableOrViewStructure(conn,
						dataSourceBean.getOutTableOwner(),
						dataSourceBean.getOutTableName());
			}

		} catch (Exception e) {
			// Any failure, such as a missing driver or table, is rethrown as a plain Exception
			// with a prefixed message and no cause attached.
			log.error("数据库连接失败: " + e.getMessage());
			throw new Exception("数据库连接失败: " + e.getMessage());
		} finally {
			// Runs whether or not the read succeeds; conn is still null if loading the driver or
			// connecting failed.
			DBUtil.closeAll(null, null, conn);
		}
		return table;
	}

	@Override
	public LocalTable getLocTable(String locTabName) throws Exception {
		// Null when no local table has this name; columns are loaded only for an existing table.
		LocalTable locTable = ltDao.getTable(locTabName);
		if (locTable != null) {
			locTable.setColumns(lcDao.getTableColumns(locTabName));
		}
		return locTable;
	}

	/**
	 * 
	 * Description: 把dataSourceBean中的数据源信息拷贝到OutsideDataSource
	 * 
	 * @param dataSourceBean
	 * @param ods
	 */
	private void copyToODS(DataSourceBean dataSourceBean,
			OutsideDataSource ods) {
		// 数据源名称(dsName)
		ods.setDsName(MvcUtil.geneDsName(dataSourceBean.getDbDesc()));

		// Every record written here gets dsType 0 and isLocal 0, and its name is generated from
		// the description.
		ods.setDsType(0); // 数据源类型
		ods.setDbType(dataSourceBean.getDbType()); // 数据库类型
		ods.setUrl(dataSourceBean.getDbUrl()); // 数据库连接url
		ods.setUsername(dataSourceBean.getDbUserName()); // 数据库连接用户名
		ods.setPassword(dataSourceBean.getDbPassword()); // 数据库连接密码
		ods.setIsLocal(0); // 是否为本地数据源
	}

	@Override
	public boolean isLocal(String locTabName) {
		ltDao.getTable(locTabName);
		LocalTable locTable = ltDao.getTable(locTabName);
		// A name counts as local exactly when ltDao finds a table record for it.
		if (locTable == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 
	 * Description: 若用户名同外部表所属用户相等时，表所属用户置空
	 * @param dataSourceBean
	 */
	private void ifUserNameEqTabOwner(DataSourceBean dataSourceBean){
		// Case is ignored, so owner "APP" with user "app" is cleared; a null user name throws
		// NullPointerException, while a null owner simply does not match.
		if(dataSourceBean.getDbUserName().equalsIgnoreCase(dataSourceBean.getOutTableOwner())){
			dataSourceBean.setOutTableOwner("");
		}
	}
	
	/**
	 * 
	 * Description: 检查本地表是否有对应的外部表
	 * @param outTabList
	 * @param locTabName
	 * @throws Exception
	 */
	private void checkOutTabList(List<OutsideTable> outTabList,String locTabName)throws Exception {
		// Called before each get(0) on the mapping list, so an unmapped name gives this message
		// instead of an index exception.
		if (HelpFunction.isEmpty(outTabList)) {
			throw new Exception("不存在该数据源资源: " + locTabName);
		}
	}
}
