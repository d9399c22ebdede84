/*
 * Queries an external SOAP web service for resource records and writes one page of them to the
 * work sheet as result rows. process reads the comma-separated condition and the data source URL.
 * getReturnXml sends the request and takes the result text out of the SOAP envelope.
 * fetchReturnResult parses that text as a second XML document, counts its simple elements and
 * pages them through getListPage. The full count becomes the row total, and each row on the page
 * is added to the query result list as an id and content map.
 */
package com.ralvalor.drs.business.zz;

import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.util.ServiceClient;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetResouceInfoSimple implements WorkFlow {
	
	private final static Logger log = LoggerFactory.getLogger(GetResouceInfoSimple.class);
	private static final Namespace soap = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");
    private static final Namespace ns1 = Namespace.getNamespace("ns1", "http://tempuri.org/");
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("GetResouceInfoSimple...");
		String condition = sheet.getQueryParameters().getCondition();
		log.debug("原始的查询条件："+condition);
		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
		String url = ods.getUrl();
		log.debug("数据源url："+url);
		if (StringUtils.isBlank(condition)) {
			throw new ServiceException("请输入查询条件");
		}
		//条件解析
		String[] strs = condition.split(",");
		String xml = getReturnXml(strs, url);
		log.debug("请求GFT接口返回结果"+xml);
		fetchReturnResult(sheet, xml);
	}
	
	/**
	 * 解析返回结果
	 * @param sheet
	 * @param xml
	 * @throws ServiceException
	 */
	@SuppressWarnings("unchecked")
	private void fetchReturnResult(WorkSheet sheet, String xml)
			throws ServiceException {
		SAXBuilder saxb = new SAXBuilder();
		Document doc = null;
		Element root = null;
		StringReader strreader = null;
		try {
			saxb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// If getReturnXml returned null, this throws, and the caller gets the same "no data"
			// ServiceException as for a parse failure.
			strreader = new StringReader(xml);
			doc = saxb.build(strreader);
			root = doc.getRootElement();
			List<Element> list = root.getChildren("simple");
			int count = list.size();
			// This is the zero-based offset of the page's first row: pageNumber 3 with pageSize 10
			// gives 20, which is passed on as the one-based start 21.
			int rno = (sheet.getQueryParameters().getPageNumber() - 1)
					* sheet.getQueryParameters().getPageSize();
			int rlen = sheet.getQueryParameters().getPageSize();
			list = this.getListPage(list, String.valueOf(rno + 1),String.valueOf(rlen));
			// The total is the size of the unpaged list, so the client sees how many rows matched
			// while receiving only one page.
			sheet.setRowTotal(count);
			if (list != null && list.size() > 0) {
				for (Element element : list) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					// Each simple element needs ID and content children; if one is missing, the
					// call throws inside the try and becomes the "no data" exception.
					hashMap.put("id", element.getChild("ID").getTextTrim());
					hashMap.put("content", element.getChild("content").getTextTrim());
					sheet.getQueryResultList().add(hashMap);
				}

			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ServiceException("查无数据！");
		}
	}
	/**
	 * webservice返回xml
	 * @param strs
	 * @param url
	 * @return
	 */
	private String getReturnXml(String[] strs, String url) {
		// SOAP builder
		String xml = "";
		String soapreq = "";
		// Each value is trimmed and XML-escaped, so characters such as < or & stay as text inside
		// their element instead of changing the envelope.
		soapreq = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "    <soapenv:Header/>"
				+ "    <soapenv:Body>"
				+ "       <tem:GetResouceInfoSimple>"
				+"      <tem:TableName>"+StringEscapeUtils.escapeXml(strs[0].trim())+"</tem:TableName>"
				+"          <tem:StrQuery>"+StringEscapeUtils.escapeXml(strs[1].trim())+"</tem:StrQuery>"
				+"          <tem:CityCode>"+StringEscapeUtils.escapeXml(strs[2].trim())+"</tem:CityCode>"
				+ "       </tem:GetResouceInfoSimple>"
				+ "    </soapenv:Body> </soapenv:Envelope>";

		ServiceClient sc = new ServiceClient(url, soapreq);
		if (sc.excute()) {
			String soapResponse = sc.responseBody;
			SAXBuilder saxb = new SAXBuilder();
			Document doc = null;
			Element root = null;
			StringReader strreader = null;
			try {
				saxb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				strreader = new StringReader(soapResponse);
				doc = saxb.build(strreader);
				root = doc.getRootElement();
				// The result element's text is itself an XML document, which fetchReturnResult
				// parses again. If the Body or a response element is missing, getChild returns
				// null, and the chained call throws into the catch.
				xml = root.getChild("Body", soap)
						.getChild("GetResouceInfoSimpleResponse", ns1).getChild("GetResouceInfoSimpleResult", ns1).getText();
				return xml;
			} catch (Exception e) {
				
				log.debug("请求GFT接口出错.");
				log.error(e.getMessage(),e);
			}
		}
		return null;
	}
	/**
	 * 分页返回
	 * @param list
	 * @param sno
	 * @param eno
	 */
	private List<Element> getListPage(List<Element> list, String sno, String eno) {
		List<Element> rslist = new ArrayList<Element>();
		try {
			int s=Integer.parseInt(sno);
			int e=Integer.parseInt(eno);
				s = s==0?1:s;
				e = e==0?1:e;
				// s is the one-based first index, and e now becomes the one-based last index, so
				// start 11 with size 10 gives 11 to 20. A list of 15 then yields elements 11 to 15
				// through the second branch, and a list of 8 yields an empty page.
				e = s+e-1;
			Integer i = list.size();
			if (e >= s && s >= 0 && e >= 0) {
				if (i >= e) {
					for (int j = s; j <= e; j++) {
						rslist.add(list.get(j - 1));
					}
				} else if (i >= s && i <= e) {
					for (int j = s; j <= i; j++) {
						rslist.add(list.get(j - 1));
					}
				}
			} else {
				// A negative page size leaves e below s, so the whole list is returned unpaged;
				// any exception in paging does the same.
				rslist = list;
			}
		} catch (Exception e) {
			log.debug("分页转换异常");
			rslist = list;
		}
		return rslist;
	}
}
