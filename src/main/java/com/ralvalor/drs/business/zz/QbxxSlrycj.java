/*
 * Inserts collected records into t_ds_slsjxx, one hand-built statement per row. Each row's xxbh
 * value is replaced by an id built from its cldw unit code. OrganizeSql runs first, but the insert
 * here lists each column's external English field name with its quoted value. One connection,
 * taken from the first table's data source, serves every table and row. getId opens its own
 * connection for each row to draw a sequence value. An empty table list, a failed id or a SQL
 * error throws ServiceException.
 */
package com.ralvalor.drs.business.zz;

import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QbxxSlrycj implements WorkFlow {
	
	private static final Logger log = LoggerFactory.getLogger(QbxxSlrycj.class);
	/*
	 * 情报信息采集：插入表前根据处理单位编码生成信息编号，再按外部表字段英文名组装插入语句
	 */
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug(">>>>>开始执行郑州情报信息采集特殊处理类");
		OrganizeSql organizeSql = new OrganizeSql();
		organizeSql.process(sheet);
		Connection con = null;
		List<Table> tableList = sheet.getIdup().getTables();
		if (tableList != null && tableList.size() > 0) {
			for (Table table : tableList) {
				// The connection comes from the first table only; later tables reuse it even if
				// their data source differs.
				if (con == null) {
					con = DBConnectPool.getInstance().getConnection(table.getOutTable().getOutdsId());
				}
				List<Row> rowList = table.getRows();
				String dwbm = "";//对应的单位编码
				for (Row row : rowList) {
					List<Column> columnList = row.getColumns();
					StringBuffer sql = new StringBuffer("insert into t_ds_slsjxx (");
					StringBuffer value = new StringBuffer();
					String rs_zh = "";
					// cldw进行处理生成新的主键（先于组装语句，xxbh 可在 cldw 之前）
					for (Column column : columnList) {
						if ("cldw".equalsIgnoreCase(column.getName())) {
							dwbm = column.getValue();
							rs_zh = getId(dwbm, table.getOutTable());
							if (StringUtils.isBlank(rs_zh)) {
								throw new ServiceException("根据单位编号获取主键失败");
							}
							log.debug("转换后的主键为"+rs_zh);
						}
					}
					for (Column column : columnList) {
						sql.append(column.getOutColumn().getFieldEnName() + ",");//外表字段的英文名
						if ("xxbh".equalsIgnoreCase(column.getOutColumn().getFieldEnName())) {
							value.append("'" + String.valueOf(rs_zh).replace("'", "''") + "',");
						} else {
							// String.valueOf(null) yields "null", so a null column value is
							// inserted as the text 'null'.
							value.append("'" + String.valueOf(column.getValue()).replace("'", "''") + "',");
						}
					}
					// For example, columns a,b with values 1,x give "insert into t_ds_slsjxx (a,b
					// )  values ('1','x' ) ". With no columns the value buffer is empty and
					// deleteCharAt(-1) throws.
					sql.deleteCharAt(sql.length() - 1);
					value.deleteCharAt(value.length() - 1);
					sql.append(" )  values (").append(value.append(" ) ").toString());
					String newSql = sql.toString();
					log.debug("组装后的新的SQL语句为"+newSql);
					try {
						// Each row runs at once. "0||ok" is set after any row whose executeSql
						// returns true.
						boolean flag = DBUtil.executeSql(con, newSql);
						if (flag) {
							sheet.setReturnResult("0||ok");
						}
					} catch (SQLException e) {
						log.error(e.getMessage(), e);
						throw new ServiceException(e.getMessage());
					}
				}
			}
		} else {
			log.debug("没有插入表的信息");
			throw new ServiceException("没有插入表的信息");
		}
	}


	/**
	 *
	 * 组装id：单位编码前6位 + 6位年月(yyyyMM) + x + SEQ_ZZ_QBSLRYCJ.Nextval 序列号后5位
	 */
	public String getId(String dwbm, OutsideTable outsideTable) {
		String id = "";
		String sql = "";
		String seq = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			if (outsideTable.getOwner() != null && !outsideTable.getOwner().isEmpty()) {
				// A non-empty owner schema-qualifies the sequence name.
				sql = "select " + outsideTable.getOwner() + ".SEQ_ZZ_QBSLRYCJ.Nextval as seq from dual";
			} else {
				sql = "select SEQ_ZZ_QBSLRYCJ.Nextval as seq from dual";
			}
			connection = DBConnectPool.getInstance().getConnection(outsideTable.getOutdsId());
			preparedStatement = connection.prepareStatement(sql);
			resultSet = preparedStatement.executeQuery();
			if (resultSet != null) {
				while (resultSet.next()) {
					// Only the last row's value is kept; a dual query returns one row.
					seq = resultSet.getString("seq");
				}
			}
			// For example, 42 becomes "0000042" and then "00042". 1234567 keeps only "34567". No
			// row at all leaves "00000".
			seq = "00000" + seq;// 固定序列位数为5位，不足前面补0
			seq = seq.substring(seq.length() - 5, seq.length());
			SimpleDateFormat d = new SimpleDateFormat("yyyyMM");
			String year = d.format(new Date()).trim();
			// For example, unit code 410102001 gives "410102" + yyyyMM + "x00042", 18 characters.
			// A code shorter than 6 characters throws, and the id becomes null.
			id = dwbm.substring(0, 6) + year + "x" + seq;
 		} catch (Exception e) {
			log.error(e.getMessage(), e);
			id = null;
 		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				// A failure while closing also discards the id, so process rejects that row.
				id = null;
 			}
 		}
 		return id;
 	}
 }
