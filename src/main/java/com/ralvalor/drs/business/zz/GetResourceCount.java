/*
 * Asks an external SOAP service for resource counts per table and returns the non-empty ones as
 * one page of rows. process checks the condition and looks up the URL. getReturnXml posts the
 * GetResourceCount request and extracts the result text from the SOAP envelope. fetchReturnResult
 * parses that text, keeps only the resource elements whose count attribute is not "0", and pages
 * them with getListPage. The row total is the number of resources kept, counted before paging.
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

public class GetResourceCount implements WorkFlow {
	
	private final static Logger log = LoggerFactory.getLogger(GetResourceCount.class);
	private static final Namespace soap = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");
    private static final Namespace ns1 = Namespace.getNamespace("ns1", "http://tempuri.org/");
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("GetResourceCount...");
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
			strreader = new StringReader(xml);
			doc = saxb.build(strreader);
			root = doc.getRootElement();
			// The resources sit under a ciyt child of the root. Without that child, getChild
			// returns null, the call throws, and the caller gets the "no data" exception.
			List<Element> list = root.getChild("ciyt").getChildren("resource");
			List<Element> list1 = new ArrayList<Element>();
			for(Element elem : list){
				// Because the comparison starts from the literal, a resource with no count
				// attribute stays in the list, since null is not "0". Such an element later fails
				// on getValue if it falls on the returned page.
				if(!"0".equals(elem.getAttributeValue("count"))){
					list1.add(elem);
				}
			}
			// Because counting happens after the filter, the total and the page boundaries refer
			// only to non-zero resources; for example, 12 resources with 4 zero counts give a
			// total of 8.
			int count = list1.size();
			int rno = (sheet.getQueryParameters().getPageNumber() - 1)
					* sheet.getQueryParameters().getPageSize();
			int rlen = sheet.getQueryParameters().getPageSize();
			list = this.getListPage(list1, String.valueOf(rno + 1),String.valueOf(rlen));
			sheet.setRowTotal(count);
			if (list != null && list.size() > 0) {
				for (Element element : list) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					// All four attributes must be present on every element of the page; if one is
					// missing, the call throws and ends in the ServiceException below.
					hashMap.put("id", element.getAttribute("id").getValue());
					hashMap.put("name", element.getAttribute("name").getValue());
					hashMap.put("tablename", element.getAttribute("tablename").getValue());
					hashMap.put("count", element.getAttribute("count").getValue());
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
	@SuppressWarnings("unused")
	private String getReturnXml(String[] strs, String url) {
		// SOAP builder
		String xml = "";
		String soapreq = "";
		// This request carries no table name, unlike the other two SOAP requests. Each value is
		// trimmed and XML-escaped before it is inserted.
		soapreq = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "    <soapenv:Header/>"
				+ "    <soapenv:Body>"
				+ "       <tem:GetResourceCount>"
				+"          <tem:CityCode>"+StringEscapeUtils.escapeXml(strs[0].trim())+"</tem:CityCode>"
				+"          <tem:strCityCodes>"+StringEscapeUtils.escapeXml(strs[1].trim())+"</tem:strCityCodes>"
				+"          <tem:strQuery>"+StringEscapeUtils.escapeXml(strs[2].trim())+"</tem:strQuery>"
				+ "       </tem:GetResourceCount>"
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
				// The extracted text is parsed again as its own document in fetchReturnResult. The
				// method returns null instead when the call fails or any element in this chain is
				// missing.
				xml = root.getChild("Body", soap)
						.getChild("GetResourceCountResponse", ns1).getChild("GetResourceCountResult", ns1).getText();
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
				// Turns the page size into the one-based last index, so start 1 with size 20
				// covers elements 1 to 20, and a shorter list is cut at its end.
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
				// When the range is reversed, as with a negative page size, paging is skipped and
				// the whole filtered list comes back.
				rslist = list;
			}
		} catch (Exception e) {
			log.debug("分页转换异常");
			rslist = list;
		}
		return rslist;
	}
}
