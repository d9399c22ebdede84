/*
 * Follows the same query flow as the general service class but for a photo endpoint, and produces
 * a single-column result. Fixed parameters written after "?" in the table's owner address are
 * split off and sent together with the where-clause conditions. The top-level "zp" value of the
 * response becomes a one-row result. The requested fields are only checked for being non-empty,
 * since the row holds only "zp".
 */
package com.ralvalor.drs.business.cq;

import com.ralvalor.basecode.util.HelpFunction;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 重庆浪潮服务-照片接口
 */
public class CqLCZPDataServiceBusiness implements WorkFlow {

	private static final Logger log = LoggerFactory
			.getLogger(CqLCZPDataServiceBusiness.class);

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
			if (log.isDebugEnabled()) {
				log.debug("whereSql = " + whereSql);
			}

			Map<String, String> params = new HashMap<String, String>();

			/**
			 * 照片接口扩展：地址中"?"之后的部分是固定参数，
			 * 从地址中拆出，与查询条件一起作为请求参数传递。
			 */
			String photoParams = null;
			if (invokeBaseUrl.indexOf("?") > 0) {
				photoParams = invokeBaseUrl.substring(invokeBaseUrl.indexOf("?") + 1);
				invokeBaseUrl = invokeBaseUrl.substring(0,
						invokeBaseUrl.indexOf("?"));
			}

			convertwhereSqlToMapParams(whereSql, params, photoParams);

			LinkedHashMap<String, String> localOutMapFields = sheet
					.getLocalOutMapFields();
			if (localOutMapFields == null || localOutMapFields.size() == 0) {
				throw new ServiceException("请提供查询字段");
			}

			try {

				String returnResult = IvokeLCServiceClient.getInstance()
						.getInvokeServiceResult(clientId, clientSercret,
								accessTokenURL, invokeBaseUrl, params);

				JSONObject resultJsonObject = JSONObject
						.fromObject(returnResult);

				// A missing "zp" is an error. A present but empty "zp" still yields one row, with
				// a row total of 0.
				if (resultJsonObject.has("zp")) {

					String zpValue = resultJsonObject.getString("zp");

					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("zp", zpValue);
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					rows.add(hashMap);

					sheet.setRowTotal(HelpFunction.isEmpty(zpValue) ? 0L : 1L);
					sheet.setQueryResult(rows);

				} else {
					throw new ServiceException("调用重庆浪潮服务接口出错");
				}

			} catch (Exception e) {
				log.error(e.getMessage(), e);
				// A ServiceException keeps its message, and anything else becomes the generic
				// retry message.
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

	private void convertwhereSqlToMapParams(String whereSql,
			Map<String, String> params, String photoParams) {

		// The split is on the whole word "and", case-sensitive, with any spacing around it. A
		// quoted value containing that word, such as 'a and b', is also split.
		String[] strings = whereSql.split("\\band\\b");

		if (photoParams != null) {/* 照片接口扩展 */

			String[] pp = photoParams.split("&");
			for (String s : pp) {
				String[] strArray = s.split("=");
				if (strArray == null || strArray.length <= 1) {
					continue;
				}

				// Fixed parameters are stored untrimmed. Where-clause conditions are added
				// afterwards, so a condition with the same name replaces a fixed parameter.
				params.put(strArray[0], strArray[1]);
			}

			for (String str : strings) {
				String[] strArray = str.split("=");
				if (strArray == null || strArray.length <= 1) {
					continue;
				}

				// With fixed parameters present, condition names keep their original case, unlike
				// the upper-casing in the branch below.
				params.put(strArray[0].trim(),
						strArray[1].replaceAll("'", "").trim());
			}

		} else {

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

}
