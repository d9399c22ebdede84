/*
 * Runs a paged text search against an external endpoint and stores the raw reply on the sheet.
 * process reads the token, page number, page size, source and query from the JSON condition, and
 * turns the page number into a zero-based start offset. It then posts start, src, q, rows and a
 * fixed wt to the outside data source's URL. The reply becomes a one-row result; an encoding error
 * becomes a state-1 result instead.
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

public class Qwjs implements WorkFlow {

	private static final Logger log = LoggerFactory
			.getLogger(Qwjs.class);

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("准备调用警务千度全文检索明细查询服务...");

		new OrganizeSql().process(sheet);
		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());

		String condition = sheet.getQueryParameters().getCondition();
		log.debug("condition : " + condition);

		String access_token = "";
		String pageNumber = "";
		String pageSize = "";
		String src = "";
		String q = "";
		JSONObject jsonObjectCondition = JSONObject.fromObject(condition);
		if(jsonObjectCondition.containsKey("access_token")){
			access_token = jsonObjectCondition.getString("access_token");
		}
		if(jsonObjectCondition.containsKey("pageNumber")){
			pageNumber = jsonObjectCondition.getString("pageNumber");
		}
		if(jsonObjectCondition.containsKey("pageSize")){
			pageSize = jsonObjectCondition.getString("pageSize");
		}
		if(jsonObjectCondition.containsKey("src")){
			src = jsonObjectCondition.getString("src");
		}
		if(jsonObjectCondition.containsKey("q")){
			q = jsonObjectCondition.getString("q");
		}

		String url = ods.getUrl();
		url = url + "?access_token=" + access_token;
		
		// An empty page field counts as 0, while a non-numeric one makes Integer.parseInt throw
		// NumberFormatException, which is not caught here.
		int intPageNumber = "".equals(pageNumber)?0:Integer.parseInt(pageNumber);
		int intPageSize = "".equals(pageSize)?0:Integer.parseInt(pageSize);
		// Pages count from 1: pageNumber 3 with pageSize 20 gives start (3-1)*20 = 40, and
		// pageNumber 0 or 1 both give start 0.
		int intStart = Math.max(intPageNumber-1, 0) * intPageSize;
		
		String start = String.valueOf(intStart);
		// rows uses the page size text as received, so an empty pageSize sends an empty rows field
		// rather than 0.
		String rows = String.valueOf(pageSize);
		String wt = "0";
		
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("start", URLEncoder.encode(start,"UTF-8"));//起始记录数
			params.put("src", URLEncoder.encode(src,"UTF-8"));//数据源
			params.put("q",URLEncoder.encode(q,"UTF-8"));//查询条件
			params.put("rows", URLEncoder.encode(rows,"UTF-8"));//每页最大条数
			params.put("wt", URLEncoder.encode(wt,"UTF-8"));//返回数据格式
			String result = HttpRequestUtil.post(url, params);
			fatchQueryResult(sheet,result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			processErrorResult(e.getMessage(),sheet);
		}
	}

	/**
	 * The search reply is kept as one unparsed row under "return", so the row total of 1 does not
	 * reflect how many hits came back.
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
	 * The failure is flagged by state 1 and the exception text.
	 */
	private void processErrorResult(String errMsg, WorkSheet sheet) {
		QueryResult qr = new QueryResult();
		qr.setState(1);
		qr.setErrMsg(errMsg);
		sheet.setQueryResult(qr);
	}
}
