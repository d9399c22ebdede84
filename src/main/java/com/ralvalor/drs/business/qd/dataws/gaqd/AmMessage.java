/*
 * Sends a date, an identity number, a name and a unit name from the sheet's JSON condition to an
 * external HTTP endpoint, then stores the raw reply on the sheet. process prepares the sheet with
 * OrganizeSql and looks up the outside data source by the current out table's id. It then posts
 * the fields and passes the reply to fatchQueryResult; an encoding error goes to
 * processErrorResult instead. No state is kept between calls apart from the static logger.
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

public class AmMessage implements WorkFlow {

	private static final Logger log = LoggerFactory
			.getLogger(AmMessage.class);

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("准备调用警务千度新闻早8点接口...");

		new OrganizeSql().process(sheet);
		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());

		String condition = sheet.getQueryParameters().getCondition();
		log.debug("condition : " + condition);

		String access_token = "";
		String querydate = "";
		String sfzh = "";
		String xm = "";
		String dwmc = "";
		// Each key is optional, and a missing key leaves its value as an empty string, so a
		// condition of "{}" still sends four empty form fields.
		JSONObject jsonObjectCondition = JSONObject.fromObject(condition);
		if(jsonObjectCondition.containsKey("access_token")){
			access_token = jsonObjectCondition.getString("access_token");
		}
		if(jsonObjectCondition.containsKey("querydate")){
			querydate = jsonObjectCondition.getString("querydate");
		}
		if(jsonObjectCondition.containsKey("sfzh")){
			sfzh = jsonObjectCondition.getString("sfzh");
		}
		if(jsonObjectCondition.containsKey("xm")){
			xm = jsonObjectCondition.getString("xm");
		}
		if(jsonObjectCondition.containsKey("dwmc")){
			dwmc = jsonObjectCondition.getString("dwmc");
		}

		String url = ods.getUrl();
		url = url + "?access_token=" + access_token;
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("querydate", URLEncoder.encode(querydate,"UTF-8"));
			params.put("sfzh",URLEncoder.encode(sfzh,"UTF-8"));
			params.put("xm", URLEncoder.encode(xm,"UTF-8"));
			params.put("dwmc", URLEncoder.encode(dwmc,"UTF-8"));
			// Only UnsupportedEncodingException is caught here, so any other exception thrown by
			// the post propagates out of process.
			String result = HttpRequestUtil.post(url, params);
			fatchQueryResult(sheet,result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			processErrorResult(e.getMessage(),sheet);
		}
	}

	/**
	 * The whole reply string becomes one row under the single column "return", with the row total
	 * set to 1, so callers receive the JSON text rather than parsed records.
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
	 * State 1 plus the exception message marks the failure, and this path sets no row total.
	 */
	private void processErrorResult(String errMsg, WorkSheet sheet) {
		QueryResult qr = new QueryResult();
		qr.setState(1);
		qr.setErrMsg(errMsg);
		sheet.setQueryResult(qr);
	}
}
