/*
 * Client for a peer machine's data-source and table services, reached over MVC calls through
 * MvcUtil at the base address held in the static MvcUtil.syncUrl. Each public method follows the
 * same path: checkOpUrl confirms a base address exists, the method builds form name-value pairs,
 * invokeMVC sends them to one ".do" endpoint, and checkResult rejects an empty reply. The reply is
 * then parsed for a "state" field, where "0" turns the "data" field into an exception message. A
 * constructor call must come first, since it sets the shared static mvcUtil that every method
 * uses.
 */
package com.ralvalor.prs.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.init.SysInfo;
import com.ralvalor.drs.util.MvcUtil;
import com.ralvalor.drs.util.ReflectUtil;
import com.ralvalor.prs.bean.DataSourceBean;
import com.ralvalor.prs.bean.PageBean;
import com.ralvalor.prs.bean.TableBean;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OppositeBusiness {
	private static final Logger log = LoggerFactory.getLogger(OppositeBusiness.class);
	/**
	 * Static, so every instance shares one MvcUtil, and each constructor call replaces it with one
	 * built from the newest SysInfo.
	 */
	private static MvcUtil mvcUtil;

	/**
	 * One Jackson mapper reused by all calls to read PageBean and TableBean replies.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	public OppositeBusiness(SysInfo sysInfo){
		mvcUtil = new MvcUtil(sysInfo);
	}

	/**
	 * On success the peer's "data" string is returned as is; a state of "0" throws with that same
	 * data as the message.
	 */
	public String addDataSource(DataSourceBean dataSourceBean) throws Exception {
		log.debug("Invoke Opposite addDataSource...");
		checkOpUrl();
		String url = MvcUtil.syncUrl + "addDataSource.do";
		// Bean fields become form pairs by reflection, so the request carries whatever fields
		// DataSourceBean exposes.
		List<NameValuePair> nvpList = ReflectUtil.getNameValuePairFromBean(dataSourceBean, DataSourceBean.class);
		String retStr = mvcUtil.invokeMVC(url, nvpList);
		checkResult(retStr);
		PageBean pageBean = mapper.readValue(retStr, PageBean.class);
		if(pageBean.getState().equals("0")){
			throw new Exception((String)pageBean.getData());
		}
		return (String)pageBean.getData();
	}

	public boolean updateDataSource(String locTabName, DataSourceBean dataSourceBean) throws Exception {
		log.debug("Invoke Opposite updateDataSource...");
		checkOpUrl();
		String url = MvcUtil.syncUrl + "updateDataSource.do";
		List<NameValuePair> nvpList = ReflectUtil.getNameValuePairFromBean(dataSourceBean, DataSourceBean.class);
		// The table name is appended after the bean's own pairs in the same request.
		nvpList.add(new BasicNameValuePair("locTabName", locTabName));
		String retStr = mvcUtil.invokeMVC(url, nvpList);
		checkResult(retStr);
		PageBean pageBean = mapper.readValue(retStr, PageBean.class);
		if(pageBean.getState().equals("0")){
			throw new Exception((String)pageBean.getData());
		}
		return true;
	}

	/**
	 * The int flag is sent as its decimal text, so ifExe 1 goes out as "1".
	 */
	public boolean deleteDataSource(String locTabName, int ifExe) throws Exception {
		log.debug("Invoke Opposite deleteDataSource...");
		checkOpUrl();
		String url = MvcUtil.syncUrl + "deleteDataSource.do";
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("locTabName", locTabName));
		nvpList.add(new BasicNameValuePair("ifExe", String.valueOf(ifExe)));
		String retStr = mvcUtil.invokeMVC(url, nvpList);
		checkResult(retStr);
		PageBean pageBean = mapper.readValue(retStr, PageBean.class);
		if(pageBean.getState().equals("0")){
			throw new Exception((String)pageBean.getData());
		}
		return true;
	}

	public boolean updateDataSourceState(String locTabName, int tabState, int ifExe) throws Exception {
		log.debug("Invoke Opposite updateDataSourceState...");
		checkOpUrl();
		String url = MvcUtil.syncUrl + "updateDataSourceState.do";
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("locTabName", locTabName));
		nvpList.add(new BasicNameValuePair("tabState", String.valueOf(tabState)));
		nvpList.add(new BasicNameValuePair("ifExe", String.valueOf(ifExe)));
		String retStr = mvcUtil.invokeMVC(url, nvpList);
		checkResult(retStr);
		PageBean pageBean = mapper.readValue(retStr, PageBean.class);
		if(pageBean.getState().equals("0")){
			throw new Exception((String)pageBean.getData());
		}
		return true;
	}


	public TableBean getOutTabCols(DataSourceBean dataSourceBean) throws Exception {
		log.debug("Invoke Opposite getOutTableCols...");
		checkOpUrl();
		String url = MvcUtil.syncUrl + "getOutTabCols.do";
		List<NameValuePair> nvpList = ReflectUtil.getNameValuePairFromBean(dataSourceBean, DataSourceBean.class);
		String retStr = mvcUtil.invokeMVC(url, nvpList);
		checkResult(retStr);
		// Parsed with JSONObject rather than PageBean because "data" holds a nested object here;
		// its toString yields JSON text that Jackson then maps into a TableBean.
		JSONObject retJson = JSONObject.fromObject(retStr);
		if(retJson.get("state").equals("0")){
			throw new Exception((String)retJson.get("data"));
		}
		return mapper.readValue(retJson.get("data").toString(), TableBean.class);
	}

	public boolean checkDbSource(String locTabName, DataSourceBean dataSourceBean, int ifExe) throws Exception {
		log.debug("Invoke Opposite checkDbSource...");
		checkOpUrl();
		String url = MvcUtil.syncUrl + "checkDbSource.do";
		List<NameValuePair> nvpList = ReflectUtil.getNameValuePairFromBean(dataSourceBean, DataSourceBean.class);
		nvpList.add(new BasicNameValuePair("locTabName", locTabName));
		nvpList.add(new BasicNameValuePair("ifExe", String.valueOf(ifExe)));
		String retStr = mvcUtil.invokeMVC(url, nvpList);
		checkResult(retStr);
		PageBean pageBean = mapper.readValue(retStr, PageBean.class);
		if(pageBean.getState().equals("0")){
			throw new Exception((String)pageBean.getData());
		}
		return true;
	}

	/**
	 * Same reply handling as getOutTabCols, but the request carries only the table name and the
	 * flag.
	 */
	public TableBean getLocTable(String locTabName, int ifExe) throws Exception {
		log.debug("Invoke Opposite getLocTable...");
		checkOpUrl();
		String url = MvcUtil.syncUrl + "getLocTable.do";
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("locTabName", locTabName));
		nvpList.add(new BasicNameValuePair("ifExe", String.valueOf(ifExe)));
		String retStr = mvcUtil.invokeMVC(url, nvpList);
		checkResult(retStr);
		JSONObject retJson = JSONObject.fromObject(retStr);
		if(retJson.get("state").equals("0")){
			throw new Exception((String)retJson.get("data"));
		}
		return mapper.readValue(retJson.get("data").toString(), TableBean.class);
	}

	/**
	 * Runs before any request is built, so no call is attempted while the base address is empty.
	 */
	private void checkOpUrl() throws Exception{
		if(HelpFunction.isEmpty(MvcUtil.syncUrl)){
			throw new Exception("对端机地址不存在");
		}
	}

	/**
	 * Must run before parsing, so an empty reply ends in a clear exception instead of reaching the
	 * JSON readers.
	 */
	private void checkResult(String retStr) throws Exception {
		if(HelpFunction.isEmpty(retStr)){
			throw new Exception("对端机服务不可达");
		}
	}
}
