/*
 * Runs an external stored procedure for a work sheet and puts any cursor rows back on the sheet.
 * process rewrites the sheet's SQL, pulls the where conditions in order and loads the external
 * table's columns. invokeCallable then builds a call with one placeholder per condition, binds
 * each condition by name using its column's type, executes, commits and reads the cursor if one
 * was registered. The cursor name is an instance field written while binding and read after
 * execution, so binding must come first.
 */
package com.ralvalor.drs.business.callable;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DBConnectPool;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 说明：执行存储过程类
 */
public class ExecuteCallable implements WorkFlow {

	private static final Logger log = LoggerFactory.getLogger(ExecuteCallable.class);
	/**
	 * Set by generateCallableInValue to the condition key starting with "cur_out"; while empty,
	 * invokeCallable skips cursor handling.
	 */
	private String cur_Out_Name = ""; // 游标的名字
	
	/**
	 * Results reach the caller only through the sheet; the where clause is read after OrganizeSql
	 * has processed the sheet.
	 */
	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		// 1.转成外调接口中的sql
		new OrganizeSql().process(sheet); 
		
		// 2. 找到所有的条件 满足 <String,String> 形式
		LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(sheet.getTranslateWhereSql());
		
		// 3.外部表的所有字段
		List<OutsideTableColumn> outColList = 
				DaoService.getOutColumnDao().getAllColumns(sheet.getCurrOutTable().getId());
		
		// 4.执行存储过程，获取查询结果
		invokeCallable(sheet, maps,outColList);
		
	}

	/**
	 * 方法说明：调用存储过程
	 */
	private void invokeCallable(WorkSheet sheet, LinkedHashMap<String, String> maps,
			List<OutsideTableColumn> outColList) throws ServiceException {
		Connection conn = null;
		CallableStatement proc = null;
		ResultSet rs = null;
		String sql = generateCallableSql(sheet, maps);
		conn = DBConnectPool.getInstance().getConnection(sheet.getCurrOutTable().getOutdsId());
		try {
			proc = conn.prepareCall(sql,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			// 参数类型转化
			generateCallableInValue(proc,maps,outColList);
			// 执行(连接池的连接不自动提交，过程所做的更新在此提交)
			proc.execute();
			conn.commit();
			// 处理结果
			if(!HelpFunction.isEmpty(cur_Out_Name)){
				rs = (ResultSet)proc.getObject(cur_Out_Name);
				processQueryResult(rs,sheet,outColList);
			}else{
				processQueryWithOutResult(sheet, "");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
            throw new ServiceException("调用存储过程错误:【"+e.getMessage()+"】");
		}finally{
			// Closing errors are only logged, so they never replace the exception thrown from the
			// try block.
			try {
				if(rs != null){
					rs.close();
				}
				if (proc != null){
					proc.close();
				}
				if (conn != null){
					conn.close();
				}
			} catch (Exception em) {
				log.error(em.getMessage());
			}
		}

	}

	private void processQueryResult(ResultSet rs, WorkSheet sheet,
			List<OutsideTableColumn> outColList) throws SQLException {
		// Each comma-separated local field is mapped to its external column name, then that
		// column's definition is loaded to learn its type and format.
		String[] locFields = sheet.getQueryParameters().getLocalFields().split(",");
		LinkedHashMap<String, String> locToOutCol = sheet.getLocalOutMapFields();
		List<OutsideTableColumn> outFields = new ArrayList<OutsideTableColumn>();
		// 处理要查的字段
		for (String locField : locFields) {
			outFields.add(DaoService.getOutColumnDao().get(sheet.getCurrOutTable().getId(),locToOutCol.get(locField)));
		}
		List<HashMap<String, String>>  kvMapList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> kvMaps = null;
		String type = null;
		String name = null;
		int i = 0;
		while (rs.next()) {
			kvMaps = new HashMap<String, String>();
			for (OutsideTableColumn outField : outFields) {
				name = outField.getFieldEnName();
				type = outField.getFieldType().toLowerCase();
				// Types are matched by lower-cased substring in this order, so a type naming both
				// "number" and "long" is read as BigDecimal; toPlainString writes 1E+3 as "1000".
				if(type.indexOf("number") > -1){
					BigDecimal numValue = rs.getBigDecimal(name);
					kvMaps.put(name, numValue == null ? null : numValue.toPlainString());
				}else if(type.indexOf("long") > -1){
					// getLong returns 0 for SQL NULL, so a null long column is stored as "0",
					// unlike the number and date branches, which keep null.
					kvMaps.put(name, String.valueOf(rs.getLong(name)));
				}else if(type.indexOf("date") > -1){
					DateFormat formater = new SimpleDateFormat(outField.getFormat()); 
					Date dateValue = rs.getDate(name);
					kvMaps.put(name, dateValue == null ? null : formater.format(dateValue));
				}
				else{
					kvMaps.put(name, rs.getString(name));
				}
			}
			kvMapList.add(kvMaps);
			i++;
		}
		// Row total is the count of all cursor rows read, with no paging applied here.
		sheet.setRowTotal((long)i);// 要注意分页
		sheet.setQueryResult(kvMapList);
	}

	/**
	 * 方法说明：处理没有结果集的存储过程
	 */
	private void processQueryWithOutResult(WorkSheet sheet, String msg) {
	}

	/**
	 * JDBC存储过程调用形式: {call <procedure-name>(?,?, ...)}
	 * 
	 * @return String sql的拼接
	 */
	private String generateCallableSql(WorkSheet sheet, LinkedHashMap<String, String> maps) {
		// With owner PKG.P and two conditions this yields "{ call PKG.P (?,?) }"; with none it
		// yields "{ call PKG.P () }", since only a trailing comma is removed.
		StringBuilder callStr = new StringBuilder("{ call ");
		callStr.append(sheet.getCurrOutTable().getOwner()).append(" (");
		for (int i = 0; i < maps.size(); i++) {
			callStr.append("?,");
		}
		if (callStr.toString().endsWith(",")) {
			callStr.deleteCharAt(callStr.length() - 1);
		}
		callStr.append(") }");
		log.debug("待执行存储过程为: "+ callStr.toString());
		return callStr.toString();
	}

	/**
	 * Binds by parameter name, so each condition key must equal a column's fieldEnName; the cursor
	 * key also needs a matching column because its type is read first.
	 */
	private void generateCallableInValue(CallableStatement proc,
			LinkedHashMap<String, String> maps, List<OutsideTableColumn> outColList) throws NumberFormatException, SQLException, ParseException {
		Map.Entry<String, String> entry = null;
		String key = null;
		String value = null;
		String type = null;
		OutsideTableColumn outTabCol = null;
		Set<Map.Entry<String,String>> set = maps.entrySet();
		Iterator<Map.Entry<String,String>> it = set.iterator();
		while(it.hasNext()){
			entry = it.next();
			key = entry.getKey();
			value = entry.getValue();
			for (OutsideTableColumn otc : outColList) {
				if(otc.getFieldEnName().equals(key)){
					outTabCol = otc;
					break;
				}
			}
			type = outTabCol.getFieldType().toLowerCase();
			// The prefix test ignores case, so "CUR_OUT_LIST" registers a cursor; only the last
			// such key is kept in cur_Out_Name.
			if(key.toLowerCase().startsWith("cur_out")){
				cur_Out_Name = key;
				// -10: Oracle游标类型
				proc.registerOutParameter(key, -10);
				
			}else{
				// "number" is checked before "long". A value that is not a number throws
				// NumberFormatException, which invokeCallable wraps in a ServiceException.
				if(type.indexOf("number") > -1){
					proc.setBigDecimal(key, new BigDecimal(value));
				}else if(type.indexOf("long") > -1){
					proc.setLong(key, Long.parseLong(value));
				}else if(type.indexOf("date") > -1){
					// The text is parsed with the column's format and passed as a java.sql.Date of
					// the same instant; text that does not fit throws ParseException.
					DateFormat formate = new SimpleDateFormat(outTabCol.getFormat());
					Date parseDate = formate.parse(value);
					proc.setDate(key, new java.sql.Date(parseDate.getTime()));
				}
				else{
					proc.setString(key, value);
				}
			}
		}

	}

}
