/*
 * Handles a WorkSheet as a WorkFlow step by calling a remote web service through
 * RmJaxRpcOutAccessServiceStub. process splits the outside table's owner string into interface ID,
 * serial number and node name, chooses the first reachable address with getWorkUrl, and runs
 * OrganizeSql on the sheet before branching. Query sheets send their conditions as XML and copy
 * one page of the returned rows into the sheet. Every other operation type sends the rows of the
 * first IDU table in one write call, and sets a success result when the service answers with code
 * 1.
 */
package com.ralvalor.drs.business.zz.jcbk;

import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.zz.jcbk.RmJaxRpcOutAccessServiceStub;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述 调用接口封装技术
 */
public class JcbkInvokeBusinessbak implements WorkFlow {

	private static final Logger log = LoggerFactory
			.getLogger(JcbkInvokeBusinessbak.class);

	/**
	 * XML skeleton that is parsed anew for each request, so every request document starts with an
	 * empty root.
	 */
	private static final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root></root>";

	@SuppressWarnings("unchecked")
	@Override
	public void process(WorkSheet sheet) throws ServiceException {

		OutsideTable outsideTable = sheet.getCurrOutTable();
		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(
				outsideTable.getOutdsId());
		String owner = outsideTable.getOwner();
		// Owner is read as "jkid,jkxlh,nodeName"; fewer than three parts, or a jkid shorter than
		// two characters, throws before any service call.
		String jkid = owner.split(",")[0];//接口ID
		log.debug("jkid:" + jkid);
		String jkxlh = owner.split(",")[1];//接口序列号
		log.debug("jkxlh:" + jkxlh);
		String xtlb = jkid.substring(0, 2);//系统类别
		String nodeName = owner.split(",")[2];//节点名
		log.debug("nodeName:" + nodeName);
		String urls = ods.getUrl();//服务地址列表
		log.debug("urls:" + urls);
		// An empty result here means no listed address returned 200 within three rounds.
		String url = getWorkUrl(urls);
		log.debug("url:" + url);
		// Fills in the sheet's translated conditions and row parameters, which both branches read.
		new OrganizeSql().process(sheet);
		if (sheet.getDoType() == DataOperateType.query) {
			log.debug("query business");
			LinkedHashMap<String, String> maps = SqlUtils
					.fetchQueryCondition(sheet.getTranslateWhereSql());
			Document document = XmlHelper.getDoc(xml);
			Element nodeNameElement = document.getRootElement().addElement(
					nodeName);
			try {
				for (Map.Entry<String, String> entry : maps.entrySet()) {
					// Keys become element names under the node, in the map's insertion order, and
					// values are URL-encoded as UTF-8.
					nodeNameElement.addElement(entry.getKey()).setText(
							URLEncoder.encode(entry.getValue(), "utf-8"));
				}
				log.debug("queryDocument:" + document.asXML());

				RmJaxRpcOutAccessServiceStub accessServiceStub = new RmJaxRpcOutAccessServiceStub(
						url);
				RmJaxRpcOutAccessServiceStub.QueryObjectOut queryObjectOut = new RmJaxRpcOutAccessServiceStub.QueryObjectOut();
				queryObjectOut.setJkid(jkid);
				queryObjectOut.setJkxlh(jkxlh);
				queryObjectOut.setXtlb(xtlb);
				queryObjectOut.setUTF8XmlDoc(document.asXML());
				String returnResult = accessServiceStub
						.queryObjectOut(queryObjectOut)
						.getQueryObjectOutReturn();

				log.debug("query returnResult：" + returnResult);
				Document retDoc = XmlHelper.getDoc(returnResult);
				// A code other than "1" throws the service message, which the catch then rewraps
				// with the "query business error:" prefix.
				String code = retDoc.selectSingleNode("root/head/code").getText();
				if (!"1".equals(code)) {
					String errorMsg = retDoc.selectSingleNode("root/head/message").getText();
					throw new ServiceException(errorMsg);
				} else {// 正常结果集
					String rownum = retDoc.selectSingleNode("root/head/rownum").getText();
					sheet.setRowTotal(Long.parseLong(rownum));
					List<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>();
					List<Element> elements = retDoc.selectNodes("root/body/" + nodeName);
					int pageNumber = sheet.getQueryParameters().getPageNumber(), 
							pageSize = sheet.getQueryParameters().getPageSize();
					// Converts the 1-based page into a 0-based slice: pageNumber 2 with pageSize 5
					// gives startIndex 6 and endIndex 10, so body elements 5 to 9 are read. The
					// loop also stops when x reaches rownum, so a last page can be short.
					int startIndex = 1, endIndex = 1;
					if (pageNumber > 1) {
						startIndex = pageNumber * pageSize - pageSize + 1;
					}
					endIndex = startIndex + pageSize - 1;
					for (int x = startIndex - 1; x < Long.parseLong(rownum)
							&& x != endIndex; x++) {
						List<Element> elements2 = elements.get(x).selectNodes("*");
						HashMap<String, String> data = new HashMap<String, String>();
						for (Element element2 : elements2) {
							// Tag names are lower-cased, so keys do not depend on the case the
							// service uses.
							data.put(element2.getName().toLowerCase(),
									element2.getText());
						}
						dataList.add(data);
					}
					sheet.setQueryResult(dataList);
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new ServiceException("query business error:"
						+ e.getMessage());
			}
		} else {
			log.debug("insert business");
			try {
				RmJaxRpcOutAccessServiceStub accessServiceStub = new RmJaxRpcOutAccessServiceStub(
						url);
				IDUParameters iduParameters = sheet.getIdup();
				// Only the first table is sent, and the columns of all its rows are appended under
				// the same node element.
				List<Row> rows = iduParameters.getTables().get(0).getRows();
				Document insertDoc = XmlHelper.getDoc(xml);
				Element rootElement = insertDoc.getRootElement();

				Element nodeElement = rootElement.addElement(nodeName);

				for (Row row : rows) {
					List<Column> columns = row.getColumns();
					for (Column column : columns) {
						nodeElement.addElement(
								column.getOutColumn().getFieldEnName()
										.toLowerCase()).setText(
								column.getValue());
					}
				}
				log.debug("insertdoc:" + insertDoc.asXML());
				RmJaxRpcOutAccessServiceStub.WriteObjectOut writeObjectOut = new RmJaxRpcOutAccessServiceStub.WriteObjectOut();
				writeObjectOut.setJkid(jkid);//接口ID
				writeObjectOut.setJkxlh(jkxlh);//接口序列号
				writeObjectOut.setXtlb(xtlb);//系统类别
				writeObjectOut.setUTF8XmlDoc(insertDoc.asXML());
				// 调用URL,执行命令
				String returnResult = accessServiceStub
						.writeObjectOut(writeObjectOut).getWriteObjectOutReturn();
				log.debug("returnResult:" + returnResult);

				// 解析返回值
				Document retDoc = XmlHelper.getDoc(returnResult);
				String code = retDoc.selectSingleNode("root/head/code").getText();
				// 交管接口返回异常
				if (!"1".equals(code)) {
					String errorMsg = retDoc
							.selectSingleNode("root/head/message").getText();
					throw (new ServiceException(errorMsg));
				}
				// Set only after a code of "1", so a failed write leaves the sheet's return result
				// untouched.
				sheet.setReturnResult("0||success");
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new ServiceException(e.getMessage());
			}
		}
	}

	// 依次尝试列表中的地址，返回第一个可用的，最多尝试3轮
	private String getWorkUrl(String urls) {

		// A blank address list gives "" without any HTTP traffic.
		if(StringUtils.isBlank(urls))
			return "";
		String[] urlArray = urls.split(",");
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter("http.connection.timeout", 500);
		httpClient.getParams().setIntParameter("http.socket.timeout", 500);
		HttpResponse httpResponse = null;
		HttpGet httpGet = null;
		// Each round probes every address in list order with a timestamped GET and 500 ms
		// timeouts, then pauses 500 ms; after three rounds "" is returned.
		for (int i = 0; i < 3; i++) {
			for (String url : urlArray) {
				try {
					String workUrl = url + "?a=" + System.currentTimeMillis();
					httpGet = new HttpGet(workUrl);
					httpGet.setHeader("connection", "close");
					httpResponse = httpClient.execute(httpGet);
					if (200 == httpResponse.getStatusLine().getStatusCode()) {
						// The address is returned without the timestamp parameter, and the client
						// is shut down first because it is not kept between calls.
						httpClient.getConnectionManager().shutdown();
						return url;
					}
				} catch (Exception e) { 
					log.error(e.getMessage(), e);
				} finally {
					// Runs after every probe, including the one that returns, so no connection is
					// left open.
					if (httpGet != null)
						httpGet.releaseConnection();
					httpGet = null;
					httpResponse = null;
				}

			}
			try {
				// An interrupt while sleeping is swallowed and the next round still runs.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		httpClient.getConnectionManager().shutdown();
		return "";			
	}

}
