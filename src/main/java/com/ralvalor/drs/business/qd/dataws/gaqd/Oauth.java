/*
 * Requests a credential from an external endpoint using the client-credentials grant and stores
 * the raw reply on the sheet. Unlike the other workflows in this package, it reads no condition.
 * The URL, client id and client secret all come from the outside data source for the sheet's
 * current out table. The reply goes to fatchQueryResult as one row, and an encoding error goes to
 * processErrorResult.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Oauth implements WorkFlow {

	private static final Logger log = LoggerFactory
			.getLogger(Oauth.class);

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("准备获取凭证...");

		new OrganizeSql().process(sheet);
		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());

		String url = ods.getUrl();
		// The data source's username and password serve as the client id and secret;
		// URLEncoder.encode throws NullPointerException if either of them is null.
		String client_id = ods.getUsername();
		String client_secret = ods.getPassword();
		
		log.debug("client_id : " + client_id);
		// Only a mask is logged, so the secret stays out of the log.
		log.debug("client_secret : ******");

		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("client_id", URLEncoder.encode(client_id,"UTF-8"));
			params.put("client_secret",URLEncoder.encode(client_secret,"UTF-8"));
			params.put("grant_type", URLEncoder.encode("client_credentials","UTF-8"));
			String result = HttpRequestUtil.post(url, params);
			fatchQueryResult(sheet,result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			processErrorResult(e.getMessage(),sheet);
		}
	}

	/**
	 * Stores the reply text as one row under "return", with a row total of 1.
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

	private void processErrorResult(String errMsg, WorkSheet sheet) {
		QueryResult qr = new QueryResult();
		qr.setState(1);
		qr.setErrMsg(errMsg);
		sheet.setQueryResult(qr);
	}
}
