/*
 * Handles query worksheets by turning their translated where clause into request parameters,
 * calling a remote HTTP service through IvokeLCServiceClient, and writing the returned records
 * back into the sheet as rows. process runs OrganizeSql before it reads the translated where
 * clause. It then takes credentials and the token URL from the outside data source, and the
 * service address from the table's owner field. convertwhereSqlToMapParams fills the parameter
 * map, paging keys are added, and fatchQueryResult maps each returned record onto the requested
 * outside field names. Sheets that are not queries are only logged.
 */
package com.ralvalor.drs.business.cq;

import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.cq.IvokeLCServiceClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 重庆浪潮服务
 */
public class CqLCDataServiceBusiness implements WorkFlow {

	private static final Logger log = LoggerFactory
			.getLogger(CqLCDataServiceBusiness.class);

	@Override
	public void process(WorkSheet sheet) throws ServiceException {

		if (sheet.getDoType() == DataOperateType.query) {

			/** 转译sql */
			new OrganizeSql().process(sheet);

			OutsideTable ot = sheet.getCurrOutTable();

			OutsideDataSource outsideDataSource = DaoService.getDataSourceDao()
					.getDS(ot.getOutdsId());
			String clientId = outsideDataSource.getUsername();
			String clientSercret = outsideDataSource.getPassword();

			String accessTokenURL = outsideDataSource.getUrl();
			String invokeBaseUrl = ot.getOwner();

			String whereSql = sheet.getTranslateWhereSql();
			log.debug("whereSql = " + whereSql);

			Map<String, String> params = new HashMap<String, String>();

			convertwhereSqlToMapParams(whereSql, params);

			// The page number defaults to "1" when the sheet's value is zero or negative, while
			// the page size is passed through unchanged, even when it is zero.
			String pageNumber = "1";
			if (sheet.getQueryParameters().getPageNumber() > 0) {
				pageNumber = String.valueOf(sheet.getQueryParameters()
						.getPageNumber());
			}
			String pageSize = String.valueOf(sheet.getQueryParameters()
					.getPageSize());
			// These are added after the where-clause parameters, whose names are upper-cased, so
			// the lowercase keys "index" and "pagesize" cannot collide with them.
			params.put("index", pageNumber);// 页码
			params.put("pagesize", pageSize);// 每页请求多少条记录

			LinkedHashMap<String, String> localOutMapFields = sheet
					.getLocalOutMapFields();
			// An empty field mapping is rejected before any remote call is made.
			if (localOutMapFields == null || localOutMapFields.size() == 0) {
				throw new ServiceException("请提供查询字段");
			}

			// The mapping's values are the outside field names, and they become the keys of every
			// result row.
			Collection<String> outsideFields = localOutMapFields.values();

			try {

				String returnResult = IvokeLCServiceClient.getInstance()
						.getInvokeServiceResult(clientId, clientSercret,
								accessTokenURL, invokeBaseUrl, params);

				// The response must hold a "result" object with "code" and "msg". If a key is
				// missing, json-lib throws JSONException, which the catch below turns into the
				// generic service message.
				JSONObject resultJsonObject = JSONObject
						.fromObject(returnResult).getJSONObject("result");
				String stateCode = resultJsonObject.getString("code");
				String msg = resultJsonObject.getString("msg");

				// Only the code "0000" counts as success. Any other code is reported with the
				// service's own message.
				if ("0000".equals(stateCode)) {
					fatchQueryResult(sheet, outsideFields, resultJsonObject);
				} else {
					throw new ServiceException("调用重庆浪潮服务接口出错：" + msg);
				}

			} catch (Exception e) {
				log.error(e.getMessage(), e);
				// A ServiceException is rethrown with the same message so the caller sees the
				// specific text. Every other exception becomes the generic retry message, and the
				// original is logged above.
				if (e instanceof ServiceException) {
					throw new ServiceException(e.getMessage());
				} else {
					throw new ServiceException("服务出现异常！请稍后再试！");
				}
			}

		} else {
			log.debug("重庆浪潮接口没有录入");
		}
	}

	/**
	 * Builds one row per element of "data", and each row holds every requested field. A field
	 * missing from a record, or a record that cannot be read as an object, gives an empty string.
	 * If "data" is absent, getJSONArray throws, and process reports that as the generic error.
	 */
	private void fatchQueryResult(WorkSheet sheet,
			Collection<String> outsideFields, JSONObject jsonObject) {
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		if (jsonArray != null && jsonArray.size() > 0) {

			for (int i = 0; i < jsonArray.size(); i++) {

				HashMap<String, String> hashMap = new HashMap<String, String>();
				for (String key : outsideFields) {

					try {
						JSONObject object = jsonArray.getJSONObject(i);
						// json返回字段名为大写
						if (object != null && object.has(key.toUpperCase())) {
							// The lookup uses the upper-cased name but the row keeps the requested
							// name, so field "xm" is read from "XM" and stored as "xm".
							hashMap.put(key, object.getString(key.toUpperCase()));
						}
						else {
							hashMap.put(key, "");
						}
					} catch (JSONException e) {
						log.error(e.getMessage(), e);
						hashMap.put(key, "");
					}
				}

				rows.add(hashMap);
			}
		}

		// The total is the number of records in this response page, not a count across all pages.
		sheet.setRowTotal(Long.valueOf(jsonArray == null ? 0L : jsonArray.size()));
		sheet.setQueryResult(rows);
	}

	private void convertwhereSqlToMapParams(String whereSql,
			Map<String, String> params) {
		// Each "name = 'value'" clause becomes a parameter with the name upper-cased and the
		// quotes stripped. For example, "xm = 'a' and sfzh = '1'" gives {XM=a, SFZH=1}. The split
		// is on lowercase "and" set off by whitespace. Pieces without "=" are skipped, and only
		// the text between the first and second "=" is kept.
		String[] strings = whereSql.split("\\s+and\\s+");

		for (String str : strings) {

			String[] strArray = str.split("=");
			if (strArray == null || strArray.length <= 1) {
				continue;
			}

			params.put(strArray[0].trim().toUpperCase(), strArray[1]
					.replaceAll("'", "").trim());// 参数名转大写
		}
	}

}
