/*
 * Keeps the definitions of tables, views and objects held in outside data sources, stored through
 * `hu` and read back by named HQL queries. The import paths read a table's structure from the
 * pooled connection for a data source, or from the first sheet of an uploaded Excel file. From it
 * they build an `OutsideTable` with its columns, and optionally a `LocalTable` plus `FieldMapping`
 * rows that pair the two column lists by position. Every import saves its rows in one array passed
 * to `hu.addBeans`, with the outside table first. Deletion is refused while mappings or column
 * translations still refer to the object. `createLocalImitatorTable` turns the stored outside
 * columns into a `create table` statement on the local connection.
 */
package com.ralvalor.drs.dao.impl;

import com.ralvalor.basecode.db.Column;
import com.ralvalor.basecode.db.DBUtil;
import com.ralvalor.basecode.db.HibernateUtil;
import com.ralvalor.basecode.db.Table;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.bean.ImpOutColumExcelBean;
import com.ralvalor.drs.common.ServerResponse;
import com.ralvalor.drs.dao.LocalTableDao;
import com.ralvalor.drs.dao.OutsideColumnDao;
import com.ralvalor.drs.dao.OutsideDsDao;
import com.ralvalor.drs.dao.OutsideTableDao;
import com.ralvalor.drs.model.FieldMapping;
import com.ralvalor.drs.model.LocalTable;
import com.ralvalor.drs.model.LocalTableColumn;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.util.Const;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.util.StringUtil;
import com.ralvalor.drs.util.excel.ExcelUtil;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.directwebremoting.io.FileTransfer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class OutsideTableDaoImpl implements OutsideTableDao {
	private static final Logger log = LoggerFactory.getLogger(OutsideTableDaoImpl.class);

	/**
	 * Holds the string codes "0" and "1"; `impMapFromExcel` passes `outTable` to
	 * `importExcelToDB`.
	 */
	private enum Types {
		outTable("0"),
		fieldsMap("1");
		
		private String value;
		private Types(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}
	
	@Autowired
	private HibernateUtil hu;
	
	@Autowired
	private OutsideDsDao dsDao;
	
	@Autowired
	private LocalTableDao ltDao;
	
	@Autowired 
	private OutsideColumnDao otDao;
	
	@Override
	@SuppressWarnings("unchecked")
	public List<OutsideTable> getOutsideTable(String outTableId) {

		return (List<OutsideTable>)hu.getBeansByNamedHql("hql_getOutTableById", outTableId);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<OutsideTable> getOutTables() {

		return (List<OutsideTable>)hu.getBeansByNamedHql("hql_getOutTables");
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<OutsideTable> getOutTablesForDsid(String dsid){
		// The data source id is upper-cased before the query, so a null `dsid` throws
		// `NullPointerException` here.
		return (List<OutsideTable>)hu.getBeansByNamedHql("hql_getOutTablesForDsid", dsid.toUpperCase());
	}
	
	@SuppressWarnings("unchecked")
	@Override
	/**
	 * 导入外部表/视图的数据结构
	 * @param tableOrViewName
	 * @return null(成功);其他返回-错误信息
	 */
	public String importOutDataStructure(String dsid, String tableOrViewName, String owner) {
		// Returns null on success and a message otherwise. It rejects a duplicate (dsid, name)
		// pair, reads the structure, lower-cases the table name, builds the outside table and
		// saves it together with its columns.
		log.debug("准备导入【" + tableOrViewName + "】的外部数据结构...");
		
		//检查是否已存在
		List<OutsideTable> list=(List<OutsideTable>) hu.getBeansByNamedHql(
				"hql_getOutsideTable", new Object[]{dsid, tableOrViewName});
		if (list != null && !list.isEmpty())
			return "当前数据源下已存在此外部表";
		
		OutsideDataSource ods = dsDao.getDS(dsid);
		Table table = null;
		
		//获取表或视图的结构
		try {
			Connection conn = DBConnectPool.getInstance().getConnection(dsid);
			
			// With no owner the structure is looked up by name alone; otherwise it is looked up by
			// owner and name.
			if (HelpFunction.isEmpty(owner))
				table = DBUtil.getTableOrViewStructure(conn, tableOrViewName);
			else
				table = DBUtil.getTableOrViewStructure(conn, owner, tableOrViewName);
		} catch (SQLException e) {
			return "查询数据库异常：" + e.getMessage();
		}
		
		// A null result means the table or view was not found, which is reported as a message
		// rather than an exception.
		if (table == null)
			return "表或视图不存在";
		
		table.setName(table.getName().toLowerCase());
		
		//生成外部表：表、视图或实体对象
		OutsideTable ot = createOutsideTable(ods, table, owner);
		
		//保存到数据库中
		Object[] beans = new Object[ot.getColumns().size() + 1];
		// Layout is the outside table at index 0, then its columns in order. For example, 3
		// columns give an array of length 4 with columns at 1..3.
		beans[0] = ot;			
		System.arraycopy(ot.getColumns().toArray(), 0, beans, 1, ot.getColumns().size());

		boolean saved = hu.addBeans(beans);
		if (saved)
			return null;
		else 
			return "导入失败";
	}

	
	/**
	 * 添加外部对象：表、视图或实体对象
	 * @param outTable
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String addOutsideTable(OutsideTable outTable) {
		log.debug("进入 addOutsideTable()...");
		
		//检查对象是否已存在
		if (outTable.getDataObjectType() == 0) {
			// Type 0 objects are unique per data source by their object name (`outDataObject`).
			List<OutsideTable> list=(List<OutsideTable>) hu.getBeansByNamedHql(
					"hql_getOutsideTable", new Object[]{outTable.getOutdsId(), outTable.getOutDataObject()});
			if (list != null && !list.isEmpty())
				return "当前数据源下已存在此外部表";
		} else {
			// Other object types are unique per data source by their id, which acts as an alias.
			List<OutsideTable> list=(List<OutsideTable>) hu.getBeansByNamedHql(
					"hql_getOutsideTableForId", new Object[]{outTable.getOutdsId(), outTable.getId()});
			if (list != null && !list.isEmpty())
				return "当前数据源下已存在此对象别名";
		}
		
		// A non-null result from `addBean` counts as stored, so null is returned to signal
		// success.
		Object obj = hu.addBean(outTable);
		if (obj != null)
			return null;
		else
			return "入库失败";
	}

	@Override
	//更新对象
	public boolean updateOutsideTable(OutsideTable outTable) {
		log.debug("进入 updateOutsideTable()...");
		
		return hu.updateBean(outTable);
	}
	

	@Override
	//删除对应的对象
	public boolean deleteOutsideTable(String outTableID) {
		log.debug("进入 deleteOutsideTable()...");
		
		//检查是否被引用
		List<?> list = hu.getBeansByNamedHql("hql_getFieldMappingForOutObjectId", new Object[]{outTableID}, 0, 1);
		// Only rows 0..1 are fetched, so a single referencing mapping is enough to refuse the
		// delete without loading all references.
		if ( !list.isEmpty()) {
			log.warn("因为字段映射表中存在对外部对象【" + outTableID + "】的引用，删除操作被拒绝");
			return false;
		}
		
		// Columns still configured for this object also block the delete, so the columns must be
		// removed first through their own DAO.
		list = hu.getBeansByNamedHql("hql_getOutTableColumnsFromObjectId", new Object[]{outTableID}, 0, 1);
		if ( !list.isEmpty()) {
			log.warn("因为外部字段翻译中存在对外部对象【" + outTableID + "】的引用，删除操作被拒绝");
			return false;
		}
		
		//删除外部对象及其列
		int rows = hu.executeHql(new String[]{"hql_deleteOutTable", "hql_deleteOutTableColumns"}, 
				new Object[][]{{outTableID}, {outTableID}});
		
		// Both delete statements run with the same id. Any result above -1 counts as success, so a
		// delete that matched 0 rows still returns true.
		return (rows > -1);
	}
	

	/**
	 * 导入字段映射关系
	 * @param dsid	外部数据源id
	 * @param outTableOrViewName	外部表或视图名称
	 * @param localTableName	本地表名
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String importMap(String dsid, String outTableOrViewName,
			String localTableName, String owner) {
		
		// Like `importOutDataStructure`, but it also creates a local table and field mappings. It
		// refuses when the local table name, or the outside name used as the default local name,
		// already exists.
		log.debug("准备导入【" + outTableOrViewName + "】的映射关系...");

		//检查本地表是否存在
		LocalTable check = null;
		if (!HelpFunction.isEmpty(localTableName))
			check = ltDao.getTable(localTableName);
		else
			check = ltDao.getTable(outTableOrViewName);
		if (check != null)
			return "已存在此本地表，如需添加新表数据源，请重命名一个本地表名，或选择《导入到外部数据结构表中》";
		
		//检查外部表是否已存在
		List<OutsideTable> list=(List<OutsideTable>) hu.getBeansByNamedHql(
				"hql_getOutsideTable", new Object[]{dsid, outTableOrViewName});
		if (list != null && !list.isEmpty())
			return "当前数据源下已存在此外部表";
		
		OutsideDataSource ods = dsDao.getDS(dsid);
		Table table = null;
		
		//获取表或视图的结构
		try {
			Connection conn = DBConnectPool.getInstance().getConnection(dsid);

			if (HelpFunction.isEmpty(owner))
				table = DBUtil.getTableOrViewStructure(conn, outTableOrViewName);
			else
				table = DBUtil.getTableOrViewStructure(conn, owner, outTableOrViewName);
		} catch (SQLException e) {
			return "查询数据库异常：" + e.getMessage();
		}
		
		if (table == null)
			return "表或视图不存在";
		
		// The lower-cased name becomes the default local table name in `createLocalTable` and is
		// part of the outside table id.
		table.setName(table.getName().toLowerCase());
		log.debug("表名：" + table.getName() + ",描述：" + table.getDesc());
		
		//生成外部表：表、视图或实体对象
		OutsideTable ot = createOutsideTable(ods, table, owner);
		//生成本地表
		LocalTable lt = createLocalTable(ods, table, localTableName);
		//生成字段映射关系数组
		Object[] fieldMaps = createFieldMapping(lt, ot);
		
		//保存到数据库中
		Object[] beans = new Object[
		    ot.getColumns().size() + lt.getColumns().size() + 2 + fieldMaps.length];
		// Layout is [ot, lt, outside columns, local columns, mappings]. Both column lists come
		// from the same `table.getColumns()`, so with 3 columns the outside columns sit at 2..4,
		// the local columns at 5..7 and the mappings at 8..10, for a length of 11.
		beans[0] = ot;
		beans[1] = lt;
		
		int destIdx = 2;
		System.arraycopy(ot.getColumns().toArray(), 0, beans, destIdx, ot.getColumns().size());
		destIdx = ot.getColumns().size() + 2;
		System.arraycopy(lt.getColumns().toArray(), 0, beans, destIdx, lt.getColumns().size());
		destIdx += lt.getColumns().size();
		System.arraycopy(fieldMaps, 0, beans, destIdx, fieldMaps.length);

		boolean saved = hu.addBeans(beans);
		if (saved)
			return null;
		else 
			return "导入失败";
	}
	
	//生成字段映射关系数组
	private Object[] createFieldMapping(LocalTable lTable, 
			OutsideTable oTable) {
		// Pairs columns by index x, which relies on `createLocalTable` having produced a local
		// column for every outside column in the same order. A shorter local list would make
		// `get(x)` throw `IndexOutOfBoundsException`.
		List<FieldMapping> list = new ArrayList<FieldMapping>();
		
		for (int x = 0; x < oTable.getColumns().size(); x++) {
			FieldMapping map = new FieldMapping();
			map.setLocalTableName(lTable.getName());
			map.setOutObjectId(oTable.getId());
			map.setLocalField(lTable.getColumns().get(x).getFieldEnName());
			map.setOutField(oTable.getColumns().get(x).getFieldEnName());
			
			list.add(map);
		}
		
		return list.toArray();
	}
	
	//生成外部表：表、视图或实体对象
	private OutsideTable createOutsideTable(OutsideDataSource ods, Table table, String owner) {
		OutsideTable ot = new OutsideTable();
		// The id joins the data source id and the lower-cased table name with "..". For example,
		// data source "ORA1" and table "Emp" give "ORA1..emp", and `createLocalImitatorTable`
		// later takes "emp" back as the last '.'-separated part.
		ot.setId(ods.getId() + ".." + table.getName().toLowerCase());
		ot.setOutDataObjectName(ods.getDsName() + "-" + table.getDesc());
		ot.setOutdsId(ods.getId());
		if (!HelpFunction.isEmpty(owner))
			ot.setOwner(owner);
		ot.setOutDataObject(table.getName().toLowerCase());
		
		int dsType = ods.getDsType();
		// Only data source type 1 sets object type 5; other types keep whatever default
		// `OutsideTable` has.
		if (dsType == 1) {
			ot.setDataObjectType(5);
		}
		
		for (Column col : table.getColumns()) {
			OutsideTableColumn otc = new OutsideTableColumn();
			otc.setOutDataObjectId(ot.getId());
			String  fieldEnName = col.getName();
			// Column names are lower-cased only for data source type 0. `createLocalTable` applies
			// the same rule, so mapped local and outside field names stay in step.
			if (ods.getDsType() == 0) {//字段名小写
				fieldEnName = fieldEnName.toLowerCase();
			}
			
			otc.setFieldEnName(fieldEnName);
			// With no column description, the upper-cased column name serves as the display name.
			otc.setFieldCnName(StringUtils.isEmpty(col.getDesc()) ? col.getName().toUpperCase() : col.getDesc());
			otc.setFieldType(getFieldType(col));
			otc.setSortColumn("0");
			otc.setSelectCondition("1");
			
			// The format is chosen by exact match on the whole lower-cased type. "DATE" gets
			// "yyyy-MM-dd", while a type carrying a size suffix matches none of the three and gets
			// no format.
			String fieldType = otc.getFieldType().toLowerCase();
			if ("date".equals(fieldType))
				otc.setFormat("yyyy-MM-dd");
			else if ("time".equals(fieldType))
				otc.setFormat("HH:mm:ss");
			else if ("timestamp".equals(fieldType))
				otc.setFormat("yyyy-MM-dd HH:mm:ss");
			
			otc.setDefaultValue(col.getDefValue());
			
			ot.getColumns().add(otc);
		}
		
		return ot;
	}
	
	//获取字段带长度的类型
	private String getFieldType(Column col) {
		// Examples: empty type gives "VARCHAR(32)"; NUMBER with precision 10 and scale 2 gives
		// "NUMBER(10,2)"; NUMBER with precision 0 gives "NUMBER"; VARCHAR2 of length 50 gives
		// "VARCHAR2(50)"; any other type gives the bare name. Type names are compared
		// case-sensitively.
		if ( HelpFunction.isEmpty(col.getTypeName()) )
			return "VARCHAR(32)";
		
		if ("NUMBER".equals(col.getTypeName())) {
			if ( col.getPrecision() == 0 )
				return col.getTypeName() ;
			else
				return col.getTypeName() + "(" + col.getPrecision() + "," + col.getScale() + ")" ;
		} else if (col.getTypeName().indexOf("CHAR") > -1)
			return col.getTypeName() + "(" + col.getLength() + ")";
		else
			return col.getTypeName() ;
	}
	
	//获取本地字段名，增加各类前缀
	private String getLocalFieldName(String fieldName, String typeName) {
		
		// The name is lower-cased, then prefixed by type unless it already carries that prefix.
		// For example, ("Amount","NUMBER") gives "n_amount", ("NAME","VARCHAR2") gives "c_name",
		// ("t","DATE") gives "d_t", and a name already starting with "c_" is returned unchanged
		// whatever its type.
		fieldName = fieldName.toLowerCase();
		
		if (fieldName.startsWith("c_"))
			return fieldName;
		
		if (HelpFunction.isEmpty(typeName)) { 
			return fieldName.startsWith("c_") ? fieldName : "c_" + fieldName;
		}
		
		if ("NUMBER".equals(typeName))
			return fieldName.startsWith("n_") ? fieldName : "n_" + fieldName;
		else if (typeName.indexOf("CHAR") > -1 || "CLOB".equals(typeName))
			return "c_" + fieldName;
		else if ("DATE".equals(typeName) || "TIMESTAMP".equals(typeName))
			return fieldName.startsWith("d_") ? fieldName : "d_" + fieldName;
		else if ("BLOB".equals(typeName))
			return fieldName.startsWith("b_") ? fieldName : "b_" + fieldName;
		else
			return fieldName;
	}
	
	//生成本地表
	private LocalTable createLocalTable(OutsideDataSource ods, Table table, String localTableName) {
		LocalTable lt = new LocalTable();
		// An empty local name falls back to the table name, which callers have already
		// lower-cased; a supplied name is lower-cased here.
		if (HelpFunction.isEmpty(localTableName))
			lt.setName(table.getName());
		else
			lt.setName(localTableName.toLowerCase());
		
		// Table comments are cut to their first 16 characters.
		if (table.getDesc().length() > 16)
			lt.setComment(table.getDesc().substring(0, 16));
		else
			lt.setComment(table.getDesc());
		
		for (Column col : table.getColumns()) {
			LocalTableColumn lc = new LocalTableColumn();
			lc.setTableName(lt.getName());
			if (ods.getDsType() == 0) {
				lc.setFieldEnName(col.getName().toLowerCase());
			} else {
				lc.setFieldEnName(col.getName());
			}
			lc.setFieldType(getFieldType(col));
			// The note keeps the full description, or the upper-cased column name when there is
			// none; the Chinese name is that note cut to 16 characters.
			lc.setNote(StringUtils.isEmpty(col.getDesc()) ? col.getName().toUpperCase() : col.getDesc());

			if (lc.getNote().length() > 16)
				lc.setFieldCnName(lc.getNote().substring(0, 16));
			else
				lc.setFieldCnName(lc.getNote());
			
			lt.getColumns().add(lc);
		}
		
		return lt;
	}
	
	//创建本地模拟表
	@Override
	public String createLocalImitatorTable(String outTableID) {
		
		//先检查是否存在
		Connection conn = DBConnectPool.getInstance().getLocalConnection();
		// The local table name is the last '.'-separated part of the outside table id. For
		// example, "ORA1..emp" splits into ["ORA1", "", "emp"] and gives "emp".
		String[] arr = outTableID.split("\\.");
		String imitatorTableName = arr[arr.length-1];
		
		Table tab = null;
		try {
			tab = DBUtil.checkTableOrViewExist(conn, imitatorTableName, true);
		} catch (SQLException e) {
			log.error(e.getMessage());
			return e.getMessage();
		}
		
		if (tab != null)
			return "表【" + imitatorTableName + "】已存在";
		
		//检查外部表的列，生成建表语句
		List<OutsideTableColumn> outColumns = otDao.getAllColumns(outTableID);
		// With no configured columns no statement is built, which also guarantees
		// `getCreateTableSql` at least one column.
		if (HelpFunction.isEmpty(outColumns))
			return "表【" + imitatorTableName + "】没有配置外部字段";
		
		String create = getCreateTableSql(imitatorTableName, outColumns);
		log.debug("建表语句：" + create);
		
		//执行特定的建表sql
		boolean flag = false;
		try {
			// The DDL runs on a connection taken from the pool separately from the one used for
			// the existence check.
			flag = DBUtil.executeSql(DBConnectPool.getInstance().getLocalConnection(), create);
		} catch (SQLException e) {
			log.error(e.getMessage());
			return e.getMessage();
		}
		
		if (!flag)
			return "创建本地模拟表失败";
		
		return null;
	}
	
	//生成建表语句
	private String getCreateTableSql(String imitatorTableName, List<OutsideTableColumn> outColumns) {
		// For table "emp" with columns id NUMBER(10,2) and name varchar, this produces "create
		// table emp (id NUMBER(10,2),name varchar(255))". Char-like types without parentheses get
		// a default length of 255.
		StringBuilder struct = new StringBuilder() ;
		struct.append("create table ");
		struct.append(imitatorTableName);
		struct.append(" (");
		
		for (OutsideTableColumn otc: outColumns) {
			struct.append(otc.getFieldEnName());
			struct.append(" ");
			
			struct.append(otc.getFieldType());
			
			if (otc.getFieldType().toLowerCase().indexOf("char") > -1 &&
					otc.getFieldType().indexOf(")") == -1) {
				struct.append("(" + 255 + ")");
			}
			struct.append(",");
		}
		
		// Removes the comma after the last column. The caller's empty check ensures there is one
		// to remove.
		struct.deleteCharAt(struct.length()-1);
		struct.append(")");
		
		return struct.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<OutsideTable> getOutsideTableByIds(List<String> outTableIds) {
		// The whole id list is passed as a single query parameter.
		return (List<OutsideTable>)hu.getBeansByNamedHql("hql_getOutTableListByIds", outTableIds);
	}
	
	/**
	 * 导入外部数据源表结构，来自Excel文件
	 * @param dsid
	 * @param excel
	 */
	@Override
	public ServerResponse impMapFromExcel(String dsid, FileTransfer excel) {
		// The file name must be present and end in .xls or .xlsx, in any letter case.
		// `ServiceException` messages are returned to the caller, while any other exception, for
		// example a bad number in an int column, produces the generic internal-error response.
		log.debug("Start 通过Excel文件导入外部表结构..............................................");
		boolean saved = false;
		try {
			String filename = excel.getFilename();
			log.debug("上传Excel文件名为:" + filename);
			if (HelpFunction.isEmpty(filename)) {
				log.error("未选择上传文件!");
				throw new ServiceException("未选择上传文件");
			}
			if (!filename.toLowerCase().endsWith(".xls") && !filename.toLowerCase().endsWith(".xlsx")) {
				log.error("上传文件格式不正确，请上传[xls]或者[xlsx]类型文件!");
				throw new ServiceException("上传文件格式不正确，请上传[xls]或者[xlsx]类型文件!");
			}
			saved = importExcelToDB(dsid, excel, Types.outTable);
			log.debug("End 通过Excel文件导入外部表结构..............................................");
			if (saved) {
				return ServerResponse.success();
			} else {
				return ServerResponse.error("导入失败,请对照Excel文件模板!");
			}
		} catch (ServiceException e) {
			log.error("通过Excel导入到外部表失败:[{}]", e);
			return ServerResponse.error("导入失败:" + e.getMessage());
		} catch (Exception e) {
			log.error("通过Excel导入到外部表失败:[{}]", e);
			return ServerResponse.error("导入失败,系统内部错误!");
		}
	}
	
	/**
	 * 对比Excel文件一致然后插入DB中
	 * @param dsid
	 * @param excel
	 * @param type
	 * @return
	 * @throws Exception 
	 */
	private boolean importExcelToDB(String dsid, FileTransfer excel, Types type) throws Exception {
		// Validates sheet 0, then builds and saves the same bean layout as `importMap`. The sheet
		// needs a header row and at least one data row, and its header cells must equal
		// `Const.IMP_EXCEL_COLUMN_TITLE` in count and order.
		log.debug("@Start checkExcel.........................................................");
		String excelTableName="";
		String excelTableDesc="";
		try {
			Sheet sheet = ExcelUtil.parseExcel(excel, 0);
			if (sheet == null || sheet.getPhysicalNumberOfRows() < 2) {
				throw new ServiceException("上传的Excel文件内容数据为空!");
			}
			
			int colLens = sheet.getRow(0).getPhysicalNumberOfCells();
			
			if (colLens != Const.IMP_EXCEL_COLUMN_TITLE.size()) {
				throw new ServiceException("上传的Excel文件表格列数不符!");
			}
			
			for (int i = 0; i < colLens; i++) {
				String cloumName = sheet.getRow(0).getCell(i).getStringCellValue();
				if (!Const.IMP_EXCEL_COLUMN_TITLE.get(i).equals(cloumName)) {
					throw new ServiceException("上传的Excel文件表格表头不符!");
				}
			}
			
			// Table name and description are read only from the first data row, cells 0 and 1;
			// later rows supply columns only.
			Cell nameCell=sheet.getRow(1).getCell(0);
			if(nameCell==null) {
				throw new ServiceException("表名不能为空!");
			}else {
				excelTableName=nameCell.getStringCellValue();
			}
			
			//检查本地表是否存在
			LocalTable localTable = ltDao.getTable(excelTableName);
			if (localTable != null) {
				throw new ServiceException("已存在此本地表，请重命名表名!");
			}
			
			//检查外部表是否存在
			List<?> list = hu.getBeansByNamedHql("hql_getOutsideTable", new Object[]{dsid, excelTableName});
			if (list != null && !list.isEmpty()) {
				throw new ServiceException("当前数据源下已存在外部表!");
			}
			Cell descCell = sheet.getRow(1).getCell(1);
			if(descCell==null) {
				// A missing description cell becomes "表-" followed by the table name; a supplied
				// one is cut to 16 characters.
				excelTableDesc = "表-"+ excelTableName;
			}else {
				excelTableDesc = descCell.getStringCellValue();
				if(excelTableDesc.length() > 16) {
					excelTableDesc = excelTableDesc.substring(0, 16);
				}
			}
			
			log.debug("@End   checkExcel.........................................................");
			//==============================    反射解析
			
			//解析表字段信息，List<ImpOutColumExcelBean>对象存储
			List<ImpOutColumExcelBean> impColumList = reflectInitBean(sheet, ImpOutColumExcelBean.class);
			OutsideDataSource ods = dsDao.getDS(dsid);
			
			Table table = new Table();
			ArrayList<Column> columnList = new ArrayList<Column>();
			for (ImpOutColumExcelBean columBean : impColumList) {
				Column column = new Column();
				// Copies the bean values onto a `Column` by matching property names, so only
				// properties with the same name and type on both classes carry over.
				BeanUtils.copyProperties(columBean, column);
				columnList.add(column);
			}
			// The Excel name is not lower-cased here; passing it as `localTableName` lets
			// `createLocalTable` lower-case the local name, and `createOutsideTable` lower-cases
			// the id and object name.
			table.setName(excelTableName);
			table.setDesc(excelTableDesc);
			table.setType(Table.Types.table);
			table.setColumns(columnList);
			
			//生成外部表：表、视图或实体对象
			OutsideTable ot = createOutsideTable(ods, table, "");
			//生成本地表
			LocalTable lt = createLocalTable(ods, table, excelTableName);
			//生成字段映射关系数组
			Object[] fieldMaps = createFieldMapping(lt, ot);
			
			//保存到数据库中
			Object[] beans = new Object[ot.getColumns().size() + lt.getColumns().size() + 2 + fieldMaps.length];
			beans[0] = ot;
			beans[1] = lt;
			
			int destIdx = 2;
			System.arraycopy(ot.getColumns().toArray(), 0, beans, destIdx, ot.getColumns().size());
			destIdx = ot.getColumns().size() + 2;
			System.arraycopy(lt.getColumns().toArray(), 0, beans, destIdx, lt.getColumns().size());
			destIdx += lt.getColumns().size();
			System.arraycopy(fieldMaps, 0, beans, destIdx, fieldMaps.length);

			return hu.addBeans(beans);
		}catch (Exception e) {
			throw e;
		}
		
	}
	
	/**
	 * 反射方式把Excel设置到Bean对象
	 * @param sheet
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	private List<ImpOutColumExcelBean> reflectInitBean(Sheet sheet, Class clazz) throws Exception {
		// Each data row from index 1 becomes one bean. Excel cell j, from 2 up to the title count,
		// is written to declared field j-2 through its setter, so the bean's field declaration
		// order must match the Excel column order after the two table columns.
		log.debug("@Start parseExcel.........................................................");
		List<ImpOutColumExcelBean> impColumList = new ArrayList<ImpOutColumExcelBean>();
		try {
			//获得所有的字段
			Field[] fields = clazz.getDeclaredFields();
			ImpOutColumExcelBean columExcelBean = null;
			
			for (int i = 1; i < sheet.getPhysicalNumberOfRows(); i++) {
				Row row = sheet.getRow(i);
				if(row==null) {
					throw new ServiceException("导入Excel错误:第" + (i + 1) + "行不能为空!");
				}
			
				columExcelBean = new ImpOutColumExcelBean();
				 // 前两列为表名和表描述，故从2开始迭代赋值
				for (int j = 2; j < Const.IMP_EXCEL_COLUMN_TITLE.size(); j++) {
					// Cell 2, the first column-level cell, is required on every row; other empty
					// cells are skipped and leave the bean's default.
					if(row.getCell(2)==null) {
						throw new ServiceException("导入Excel错误:第" + (i + 1) +"行字段列不能为空!");
					}
					if(row.getCell(j)!=null) {
						// 获取属性对象
						PropertyDescriptor pd = new PropertyDescriptor(fields[j - 2].getName(), clazz);
						// 获取set方法
						Method setMethod = pd.getWriteMethod();
						// Type 1 is POI's string cell type, so numeric cells are read back as text
						// before trimming.
						row.getCell(j).setCellType(1);
						String value = StringUtil.lrTrim(row.getCell(j).getStringCellValue());
						 // 判断该字段的类型
						if ("int".equals(fields[j - 2].getGenericType().toString())) {
							if (!HelpFunction.isEmpty(value))
								setMethod.invoke(columExcelBean, Integer.parseInt(value));
						}else {
							setMethod.invoke(columExcelBean,value);//调用此方法将此值写入到Bean中
						}
					}
				}
				impColumList.add(columExcelBean);
			}
		}catch (Exception e) {
			throw e;
		}
		log.debug("@End   parseExcel.........................................................");
		return impColumList;
	}
}
