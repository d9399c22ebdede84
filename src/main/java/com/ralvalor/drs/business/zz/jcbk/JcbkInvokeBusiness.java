/*
 * Sends one data-exchange request to a remote web service through RmJaxRpcOutAccessServiceStub, as
 * a WorkFlow step driven by a WorkSheet. process reads the interface ID, serial number and node
 * name from the current outside table's owner string, picks a reachable service address with
 * getWorkUrl, and runs OrganizeSql on the sheet before either branch reads its conditions or rows.
 * Query sheets send their conditions as an XML document and copy one page of the returned rows
 * into the sheet. Every other operation type builds a write document in invoke, and retries once
 * with the ywlx field forced to 2 when the first call fails.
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
import java.util.Iterator;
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
public class JcbkInvokeBusiness implements WorkFlow {

	private static final Logger log = LoggerFactory
			.getLogger(JcbkInvokeBusiness.class);

	/**
	 * Empty XML skeleton; each request parses it into a new Document and adds its node element
	 * under root.
	 */
	private static final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root></root>";
	
	/**
	 * Compared case-insensitively with each column's English field name in invoke, but only when a
	 * replacement value is passed.
	 */
	private static final String YWLX = "ywlx";//业务类型字段

	@SuppressWarnings("unchecked")
	@Override
	public void process(WorkSheet sheet) throws ServiceException {

		OutsideTable outsideTable = sheet.getCurrOutTable();
		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(
				outsideTable.getOutdsId());
		String owner = outsideTable.getOwner();
		// The owner string needs at least three comma-separated parts: for "A,B,C", jkid is A,
		// jkxlh is B and nodeName is C. xtlb below is the first two characters of jkid, so jkid
		// must be at least two characters long.
		String jkid = owner.split(",")[0];//接口ID
		log.debug("jkid:" + jkid);
		String jkxlh = owner.split(",")[1];//接口序列号
		log.debug("jkxlh:" + jkxlh);
		String xtlb = jkid.substring(0, 2);//系统类别
		String nodeName = owner.split(",")[2];//节点名
		log.debug("nodeName:" + nodeName);
		String urls = ods.getUrl();//服务地址列表
		log.debug("urls:" + urls);
		// Resolved once and shared by both branches; it is an empty string when no address
		// answered.
		String url = getWorkUrl(urls);
		log.debug("url:" + url);
		// Prepares the sheet before its translated where-clause or its row parameters are read in
		// either branch.
		new OrganizeSql().process(sheet);
		
		if (sheet.getDoType() == DataOperateType.query) {
			log.debug("query business");
			LinkedHashMap<String, String> maps = SqlUtils
					.fetchQueryCondition(sheet.getTranslateWhereSql());
			Document document = XmlHelper.getDoc(xml);
			Element nodeNameElement = document.getRootElement().addElement(
					nodeName);
			try {
				Iterator<Map.Entry<String, String>> iterator = maps.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					// Each condition becomes a child of the node element, named by its key, with
					// the value URL-encoded as UTF-8, so a space is sent as '+'.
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
				// A head code of "1" means success. Any other code throws its message, which the
				// catch below rewraps with the "query business error:" prefix.
				String code = retDoc.selectSingleNode("root/head/code").getText();
				if (!"1".equals(code)) {
					String errorMsg = retDoc.selectSingleNode("root/head/message").getText();
					throw new ServiceException(errorMsg);
				} else {// 正常结果集
					String rownum = retDoc.selectSingleNode("root/head/rownum").getText();
					// rownum is the total the service reports; it becomes the sheet's row total
					// and also bounds the copy loop below.
					sheet.setRowTotal(Long.parseLong(rownum));
					List<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>();
					List<Element> elements = retDoc.selectNodes("root/body/" + nodeName);
					int pageNumber = sheet.getQueryParameters().getPageNumber(), 
							pageSize = sheet.getQueryParameters().getPageSize();
					// Page bounds are 1-based. For pageNumber 3 and pageSize 10, startIndex is 21
					// and endIndex is 30, so the loop reads body elements at 0-based positions 20
					// to 29, stopping early once x reaches rownum. A pageNumber of 1 or less
					// starts at the first element, and a pageSize of 0 makes x start equal to
					// endIndex, so no rows are copied.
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
							// Each child of a body element becomes one map entry keyed by its
							// lower-cased tag name; when a tag repeats, only its last text is
							// kept.
							data.put(element2.getName().toLowerCase(), element2.getText());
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
			// Used only for the first try; the retry parses a fresh Document because invoke
			// appends its node to whatever root it is given.
			Document insertDoc = XmlHelper.getDoc(xml);
			try {
				invoke(url, insertDoc, sheet, jkid, jkxlh, xtlb, nodeName, "");
			} catch (Exception e) {
				// Any exception from the first call, including a code other than "1", leads here;
				// only a failure of the second call reaches the caller, carrying its bare message.
				log.error(e.getMessage(), e);

				try { //第一次调用异常时再调用一次，并将ywlx字段值设为2
					log.info("第二次调用缉查布控接口");
					invoke(url, XmlHelper.getDoc(xml), sheet, jkid, jkxlh, xtlb, nodeName, "2");
				} catch (Exception e2) {
					log.error(e2.getMessage(), e2);
					throw new ServiceException(e2.getMessage());
				}
			}
		}
	}

	/**
	 * Builds the write document from the first table of the sheet's IDU parameters and sends it
	 * with writeObjectOut. The columns of all rows go under one single node element, so two rows
	 * of three columns give six children under one node. A non-blank ywlx replaces the value of
	 * the column whose field name is "ywlx" in any letter case. On code "1" the sheet's return
	 * result is set to "0||success"; on any other code the ServiceException message is
	 * "ERROR_INVOKE_TRAFFIC" joined directly to the service message.
	 */
	private void invoke(String urls, Document insertDoc, WorkSheet sheet, String jkid, String jkxlh, String xtlb, String nodeName,
						String ywlx) throws Exception {
		RmJaxRpcOutAccessServiceStub accessServiceStub = new RmJaxRpcOutAccessServiceStub(
				urls);
		IDUParameters iduParameters = sheet.getIdup();
		List<Row> rows = iduParameters.getTables().get(0).getRows();
		Element rootElement = insertDoc.getRootElement();

		Element nodeElement = rootElement.addElement(nodeName);

		for (Row row : rows) {
			List<Column> columns = row.getColumns();
			for (Column column : columns) {
				//ywlx不为空时，用它替换ywlx字段的值
				if (StringUtils.isNotBlank(ywlx) && YWLX.equalsIgnoreCase(column.getOutColumn().getFieldEnName())) {
					nodeElement.addElement(column.getOutColumn().getFieldEnName().toLowerCase()).setText(ywlx);
				} else {
					nodeElement.addElement(column.getOutColumn().getFieldEnName().toLowerCase()).setText(column.getValue());
				}
			}
		}
		log.info("insertdoc:" + insertDoc.asXML());
		RmJaxRpcOutAccessServiceStub.WriteObjectOut writeObjectOut = new RmJaxRpcOutAccessServiceStub.WriteObjectOut();
		writeObjectOut.setJkid(jkid);//接口ID
		writeObjectOut.setJkxlh(jkxlh);//接口序列号
		writeObjectOut.setXtlb(xtlb);//系统类别
		writeObjectOut.setUTF8XmlDoc(insertDoc.asXML());
		// 调用URL,执行命令
		String returnResult = accessServiceStub
				.writeObjectOut(writeObjectOut).getWriteObjectOutReturn();
		log.info("returnResult:" + returnResult);

		// 解析返回值
		Document retDoc = XmlHelper.getDoc(returnResult);
		String code = retDoc.selectSingleNode("root/head/code").getText();
		// 交管接口返回异常
		if (!"1".equals(code)) {
			String errorMsg = retDoc.selectSingleNode("root/head/message")
					.getText();
			throw (new ServiceException("ERROR_INVOKE_TRAFFIC"
					+ errorMsg));
		}
		sheet.setReturnResult("0||success");
	}

	// 依次尝试列表中的地址，返回第一个可用的，最多尝试3轮
	private String getWorkUrl(String urls) {

		// A blank list returns "" without probing. Otherwise each address gets a GET with a
		// timestamp parameter, so every probe uses a distinct URL, under 500 ms connect and read
		// timeouts. The first address that answers with status 200 is returned without the
		// parameter.
		if(StringUtils.isBlank(urls))
			return "";
		String[] urlArray = urls.split(",");
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter("http.connection.timeout", 500);
		httpClient.getParams().setIntParameter("http.socket.timeout", 500);
		HttpResponse httpResponse = null;
		HttpGet httpGet = null;
		// Three rounds with a 500 ms pause after each one, the last included: with two dead
		// addresses that makes six probes and three pauses before "" is returned.
		for (int i = 0; i < 3; i++) {
			for (String url : urlArray) {
				try {
					String workUrl = url + "?a=" + System.currentTimeMillis();
					httpGet = new HttpGet(workUrl);
					httpGet.setHeader("connection", "close");
					httpResponse = httpClient.execute(httpGet);
					if (200 == httpResponse.getStatusLine().getStatusCode()) {
						// The connection manager is shut down on both the success path and the
						// exhausted path, so each call uses its own client.
						httpClient.getConnectionManager().shutdown();
						return url;
					}
				} catch (Exception e) { 
					log.error(e.getMessage(), e);
				} finally {
					// Releases the connection whether the probe succeeded, failed or threw, so the
					// next probe does not wait on it.
					if (httpGet != null)
						httpGet.releaseConnection();
					httpGet = null;
					httpResponse = null;
				}

			}
			try {
				// An interrupt during the pause is ignored and the rounds go on.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		httpClient.getConnectionManager().shutdown();
		return "";			
	}

}
