/*
 * Builds insert, update and delete SQL for every row of the sheet's IDUParameters, in table and
 * then row order, skipping other row types. Each statement is added to the IDUParameters' SQL list
 * and parameter list at the same index. It is also grouped under the row's operate id in two
 * ordered maps taken from the sheet and written back by createSql. Column values pass through
 * filterDefaultValue, which binds a generated id for uuid(), writes time functions and matching
 * SQL expressions inline, and converts other values by the configured field type.
 */
package com.ralvalor.drs.workflow.tools;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.model.OutsideTableColumn;
import com.ralvalor.drs.parser.ParseAppReqCondition;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.FieldTypeTranslate;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.ExtWorkSheet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 根据请求生成增删改SQL
 *
 */
public class CreateSqlByRequest{
	private static final Logger log = LoggerFactory.getLogger(CreateSqlByRequest.class);
	
	private ExtWorkSheet sheet;
	private ParseAppReqCondition parseAppReqCondition;
	private Map<String, String> tableAndOperateId;
	/**Map<operateId, List<sql>>*/
	private LinkedHashMap<String, List<String>> operateIdAndSqls;
	/** Map<operateId, List<params>>*/
	private LinkedHashMap<String, List<Object[]>> operateIdAndParam;

	public CreateSqlByRequest(ExtWorkSheet sheet,ParseAppReqCondition parseAppReqCondition) {
		this.sheet = sheet;
		this.parseAppReqCondition = parseAppReqCondition;
		// The maps are taken from the sheet once and changed in place, so they must not be null.
		this.tableAndOperateId = sheet.getTableAndOperateId();
		this.operateIdAndSqls = sheet.getOperateIdAndSql();
		this.operateIdAndParam = sheet.getOperateIdAndParam();
	}

	public void createSql() throws ServiceException {
		IDUParameters cudp = sheet.getIdup();
		for (Table table : cudp.getTables()) {
			for (Row row : table.getRows()) {
				if (row.getType() == DataOperateType.insert) {// 根据ActionType生产SQL
					createInsert(table, row, cudp);
				} else if (row.getType() == DataOperateType.update) {
					createUpdate(table, row, cudp);
				} else if (row.getType() == DataOperateType.delete) {
					createDelete(table, row, cudp);
				} 
			}
		}
		sheet.setOperateIdAndSql(operateIdAndSqls);
		sheet.setOperateIdAndParam(operateIdAndParam);
	}

	private void createInsert(Table table, Row row, IDUParameters cudp)
			throws ServiceException {
		Column col = null;
		Object[] params = null;

		StringBuilder sql = new StringBuilder();
		sql.append("insert into ");
		sql.append(table.getOutTable().getOutDataObject());
		sql.append("(");
		StringBuilder fields = new StringBuilder();
		StringBuilder qMarks = new StringBuilder();
		List<Object> params0 = new ArrayList<Object>();
		// Field names and placeholders are built in step, so the nth field matches the nth
		// placeholder. Example: id=uuid(), ct=now(), nm=x gives "insert into T(id,ct,nm) values
		// (?,now(),?)" with two parameters.
		for (int x = 0; x < row.getColumns().size(); x++) {
			col = row.getColumns().get(x);
			fields.append(col.getOutColumn().getFieldEnName());
			fields.append(",");
			filterDefaultValue(col, qMarks, params0, false);
			qMarks.append(",");
		}
		// Removes the trailing commas; the row needs at least one column, or deleteCharAt(-1)
		// throws.
		fields.deleteCharAt(fields.length() - 1);
		qMarks.deleteCharAt(qMarks.length() - 1);
		sql.append(fields);
		sql.append(") values (");
		sql.append(qMarks);
		sql.append(")");
		// The SQL list and parameter list are appended together so that their indexes stay
		// aligned.
		log.debug("待执行SQL=" + sql.toString());cudp.getpSqls().add(sql.toString());
		params = params0.toArray();
		cudp.getParameters().add(params);
		
		String operateId = row.getOperateId();
		List<Object[]> paramList = null;
		List<String> sqlList = null;
		// The first statement for an operate id creates both lists and later ones append to them;
		// both maps are always written together, so a key in one means a key in the other.
		if(!operateIdAndSqls.containsKey(operateId)){
			sqlList = new ArrayList<String>();
			paramList = new ArrayList<Object[]>();
		}else{
			paramList = operateIdAndParam.get(operateId);
			sqlList = operateIdAndSqls.get(operateId);
		}
		sqlList.add(sql.toString());
		paramList.add(params0.toArray());
		operateIdAndParam.put(operateId, paramList);
		operateIdAndSqls.put(operateId, sqlList);
	}

	private void createUpdate(Table table, Row row, IDUParameters cudp)
			throws ServiceException {
		StringBuilder sql = new StringBuilder();
		Column col = null;
		Object[] params = null;

		sql.append("update ");
		sql.append(table.getOutTable().getOutDataObject());
		sql.append(" set ");
		StringBuilder fields = new StringBuilder();
		List<Object> params0 = new ArrayList<Object>();
		for (int x = 0; x < row.getColumns().size(); x++) {
			col = row.getColumns().get(x);
			fields.append(col.getOutColumn().getFieldEnName());
			// For an update, the helper writes "=?" or "=expression" right after the name, giving
			// for example "set a=?,b=now()".
			filterDefaultValue(col, fields, params0, true);
			fields.append(",");
		}
		fields.deleteCharAt(fields.length() - 1);
		sql.append(fields);
		// Must run before getTranslateCondition. The condition text is appended as-is with no
		// separator added here, and the parameter array holds only the set-clause values.
		SqlUtils.translateSrcCondition(table, row);
		sql.append(row.getTranslateCondition());
		log.debug("待执行SQL=" + sql.toString());cudp.getpSqls().add(sql.toString());
		params = params0.toArray();
		cudp.getParameters().add(params);
		
		String operateId = row.getOperateId();
		List<Object[]> paramList = null;
		List<String> sqlList = null;
		if(!operateIdAndSqls.containsKey(operateId)){
			sqlList = new ArrayList<String>();
			paramList = new ArrayList<Object[]>();
		}else{
			paramList = operateIdAndParam.get(operateId);
			sqlList = operateIdAndSqls.get(operateId);
		}
		paramList.add(params0.toArray());
		sqlList.add(sql.toString());
		operateIdAndParam.put(operateId, paramList);
		operateIdAndSqls.put(operateId, sqlList);
	}

	private void createDelete(Table table, Row row, IDUParameters cudp)
			throws ServiceException {
		StringBuilder sql = new StringBuilder();
		Object[] params = null;

		sql.append("delete from ");
		sql.append(table.getOutTable().getOutDataObject());
		SqlUtils.translateSrcCondition(table, row);
		sql.append(row.getTranslateCondition());
		log.debug("待执行SQL=" + sql.toString());cudp.getpSqls().add(sql.toString());
		// A delete binds no parameters, so null is stored in both the IDUParameters list and the
		// operate-id map.
		params = null;
		cudp.getParameters().add(params);
		
		String operateId = row.getOperateId();
		List<Object[]> paramList = null;
		List<String> sqlList = null;
		if(!operateIdAndSqls.containsKey(operateId)){
			sqlList = new ArrayList<String>();
			paramList = new ArrayList<Object[]>();
		}else{
			paramList = operateIdAndParam.get(operateId);
			sqlList = operateIdAndSqls.get(operateId);
		}
		sqlList.add(sql.toString());
		paramList.add(params);
		operateIdAndParam.put(operateId, paramList);
		operateIdAndSqls.put(operateId, sqlList);
	}

	private String addOutTableCondition(String originSql, String outTableCondition) {
		originSql = StringUtils.trimToEmpty(originSql);
		if (StringUtils.isBlank(outTableCondition))// 如果没有设置条件，不作任何处理
			return originSql;
		int conditionOrder = outTableCondition.toLowerCase().indexOf("order by");// 处理排序的条件
		if (conditionOrder == -1)// 如果没有排序的条件
			return originSql + outTableCondition.trim();

		return originSql + outTableCondition.substring(0, conditionOrder).trim();
	}

	/**
	 * <p>
	 * 添加排序的条件
	 * </p>
	 */
	public String addOutTableOrderBy(String orderBy, String outTableCondition) {
		// Joins the caller's ordering with whatever follows "order by" in the table condition.
		// Example: orderBy "a" and condition " and x=1 order by b desc" give "a, b desc"; a
		// condition without "order by" returns orderBy unchanged.
		orderBy = StringUtils.trimToEmpty(orderBy);
		if (StringUtils.isBlank(outTableCondition))// 如果没有设置条件，不作任何处理
			return orderBy;
		int conditionOrder = outTableCondition.toLowerCase().indexOf("order by");// 处理排序的条件
		if (conditionOrder == -1)// 如果没有排序的条件
			return orderBy;
		return (orderBy.isEmpty() ? "" : orderBy + ",") + outTableCondition.substring(conditionOrder + "order by".length());
	}

	/**
	 * <p>
	 * 适配默认数据，例如：uuid()
	 * </p>
	 * 
	 * @param col
	 */
	private void filterDefaultValue(Column col, StringBuilder qMarks, List<Object> params, boolean isUpdate)
			throws ServiceException {
		// Matched without regard to case and bound as a 32-character hex UUID with the hyphens
		// removed.
		if ("uuid()".equalsIgnoreCase(col.getValue())) {// UUID 目前通过Java生成
			if (isUpdate)// 当前是否是属于更新操作
				qMarks.append("=?");
			else
				qMarks.append("?");
			params.add(UUID.randomUUID().toString().replaceAll("-", ""));
		} else if ("sysDate".equalsIgnoreCase(col.getValue())
				|| "now()".equalsIgnoreCase(col.getValue())
				|| "getDate()".equalsIgnoreCase(col.getValue())
				|| OrganizeSql.SQL_EXPRESSION.matcher(col.getValue()).matches()) {
			// Time functions and SQL_EXPRESSION matches are written straight into the SQL and add
			// no parameter.
			if (isUpdate)// 当前是否是属于更新操作
				qMarks.append("=");
			qMarks.append(col.getValue());// 对于系统时间类的字段要直接追加
		} else {// 其他的都按配置的类型转换成相应的类型
			if (isUpdate)// 当前是否是属于更新操作
				qMarks.append("=?");
			else
				qMarks.append("?");
			// 如果当前值为空，那么就取默认值
			Object valueObj = null;
			OutsideTableColumn outColumn = col.getOutColumn();
			// An empty value binds the column's configured default instead of being converted.
			if (HelpFunction.isEmpty(col.getValue())) {// 重新设定默认值
				valueObj = outColumn.getDefaultValue();
			} else {
				String type = outColumn.getFieldType();
				// Converts the text to the column's configured type, using the column's format.
				valueObj = FieldTypeTranslate.getTargetFieldValue(type, col.getValue(), outColumn.getFormat());
			}
			params.add(valueObj);
		}
	}
}
