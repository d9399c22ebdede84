/*
 * Posts a single card id to the external endpoint named by the current out table's outside data
 * source and keeps the raw reply on the sheet. The token and card id come from the sheet's JSON
 * condition. The token is appended to the URL as access_token, and the card id is sent as a form
 * field. fatchQueryResult wraps the reply as one row; processErrorResult takes over only when
 * encoding throws.
 */
package com.ralvalor.drs.business.qd.dataws.gaqd;

import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.util.HttpRequestUtil;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Hqryzp implements WorkFlow {

	private static final Logger log = LoggerFactory
			.getLogger(Hqryzp.class);

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("准备调用警务千度获取人员照片...");

		new OrganizeSql().process(sheet);
		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());

		String condition = sheet.getQueryParameters().getCondition();
		log.debug("condition : " + condition);

		String access_token = "";
		String target_card_id = "";
		// Both keys are optional: an absent key leaves an empty string, which is still encoded and
		// sent.
		JSONObject jsonObjectCondition = JSONObject.fromObject(condition);
		if(jsonObjectCondition.containsKey("access_token")){
			access_token = jsonObjectCondition.getString("access_token");
		}
		if(jsonObjectCondition.containsKey("target_card_id")){
			target_card_id = jsonObjectCondition.getString("target_card_id");
		}

		String url = ods.getUrl();
		url = url + "?access_token=" + access_token;
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("target_card_id", URLEncoder.encode(target_card_id,"UTF-8"));
			String result = HttpRequestUtil.post(url, params);
			fatchQueryResult(sheet,result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			processErrorResult(e.getMessage(),sheet);
		}
	}

	/**
	 * The reply text is not parsed; it becomes the value of "return" in one row, and the row total
	 * is set to 1.
	 */
	private void fatchQueryResult(WorkSheet sheet, String json) throws ServiceException {
		log.debug("json：" + json);
		ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> map = new HashMap<>();
		map.put("return", json);
		maps.add(map);
		sheet.setRowTotal(1L);
		sheet.setQueryResult(maps);
	}

	/**
	 * Marks the sheet's result as failed (state 1) and carries the exception message.
	 */
	private void processErrorResult(String errMsg, WorkSheet sheet) {
		QueryResult qr = new QueryResult();
		qr.setState(1);
		qr.setErrMsg(errMsg);
		sheet.setQueryResult(qr);
	}
}
