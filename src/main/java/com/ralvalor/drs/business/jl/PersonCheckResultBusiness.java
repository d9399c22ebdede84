/*
 * Sends person check results from a worksheet to an HTTP endpoint. process first builds SQL for
 * the sheet with OrganizeSql. For insert sheets it then reads the first table's outside data
 * source to get the URL and hands each table's rows to saveCheckResult. saveCheckResult turns each
 * insert row into a one-parameter form and passes it to postCheckResult. postCheckResult reads the
 * JSON reply and raises ServiceException when it reports failure.
 */
package com.ralvalor.drs.business.jl;

import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.HttpRequestUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能    人员核查结果
 *
 * */
public class PersonCheckResultBusiness implements WorkFlow {

	private static final Logger logger = LoggerFactory.getLogger(PersonCheckResultBusiness.class);
	
	/**
	 * Only insert sheets are posted. "0||ok" is set whatever the operation type.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void process(WorkSheet worksheet) throws ServiceException {
		logger.info("人员核查结果录入业务开始");
		if (worksheet.getDoType() == DataOperateType.insert) {
			//生成sql
			OrganizeSql os = new OrganizeSql();
			os.process(worksheet);
			
			//解析SyncData的数据
			ArrayList<Table> tableList = worksheet.getIdup().getTables();
			//读取数据源表信息
			OutsideDataSource ods = DaoService.getDataSourceDao().getDS(tableList.get(0).getOutTable().getOutdsId());
			//获取Url
			String url = ods.getUrl();
			logger.debug("url:" + url);

			//拼接数据插入接口
			if (tableList != null && tableList.size() > 0) {
				// Every table's rows go to the same URL, the one read from the first table's data
				// source.
				for (Table table : tableList) {
					List<Row> rowList = table.getRows();
					saveCheckResult(rowList, url);
				}
			}
		}
		// Reached only when no post threw, because any ServiceException from a row leaves process
		// before this line.
		worksheet.setReturnResult("0||ok");//返回成功
	}
	
	
	private void saveCheckResult(List<Row> rowList, String url) throws ServiceException {
		// Each insert row is posted on its own, its first column as the one form parameter (URL-encoded, as
		// HttpRequestUtil.post sends the pairs as given).
		for (Row row : rowList) {
			if (row.getType() == DataOperateType.insert) {
				List<Column> columnList = row.getColumns();
				Iterator iterator = columnList.iterator();
				// Only the first column is read, so a row with no columns is skipped and sends
				// nothing.
				if (iterator.hasNext()) {
					Column column = (Column) iterator.next();
					logger.debug(column.getName() + ":" + column.getValue());
					Map<String, String> params = new HashMap<String, String>();
					try {
						// A null value is sent as an empty string, so the parameter is still
						// present in the request.
						params.put(URLEncoder.encode(column.getName(), "UTF-8"),
								URLEncoder.encode(column.getValue() == null ? "" : column.getValue(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new ServiceException("录入失败！" + e.getMessage());
					}
					// Each row makes its own request. A failure reply throws here and leaves the
					// later rows of this and any later table unsent.
					postCheckResult(url, params);
				}
			}
		}
	}

	private void postCheckResult(String url, Map<String, String> params) throws ServiceException {
		String returnResult = HttpRequestUtil.post(url, params);
		
		JSONObject jsonObject = JSONObject.fromObject(returnResult);
		if (jsonObject == null) {
			throw new ServiceException("录入失败！");
		}
		logger.debug("json:" + jsonObject.toString());
		String code = jsonObject.get("code").toString();
		// Only code "001" counts as failure. Any other code is taken as success.
		if ("001".equals(code)) {
			String errorMsg = jsonObject.getString("msg");
			logger.debug("errorMsg:" + errorMsg);
			throw new ServiceException("录入失败！" + errorMsg);
		}
	}
	
}
