/*
 * Answers a city query by calling a SOAP service at the URL of the sheet's outside data source.
 * process sends the value after the first "=" of the condition as CityCode. getReturnXml unwraps
 * the GetCityListResult text, itself an XML document. fetchReturnResult parses that document,
 * pages its city elements, and adds one id/csmc map per element to the query result list. The
 * total before paging becomes the row count. Both parsers turn off external general and parameter
 * entities. Any failure on the way surfaces as a ServiceException.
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

/**
 * 查询城市列表
 *
 *
 */
public class GetCityList implements WorkFlow {

	private static final Logger log = LoggerFactory.getLogger(GetCityList.class);

	private static final Namespace soap = Namespace
			.getNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");

	private static final Namespace ns1 = Namespace
			.getNamespace("ns1", "http://tempuri.org/");

	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("GetCityList...");
		
		String condition = sheet.getQueryParameters().getCondition();
		sheet.getCurrOutTable();
		
		log.debug("原始的查询条件："+condition);

		OutsideDataSource ods = DaoService.getDataSourceDao().getDS(
				sheet.getCurrOutTable().getOutdsId());
		String url = ods.getUrl();
		
		log.debug("数据源url："+url);

		if (StringUtils.isBlank(condition)) {
			throw new ServiceException("请输入查询条件");
		} else {
			// For "code = 4101" this gives "4101". Without "=", indexOf is -1, so the whole
			// trimmed condition is sent.
			String str = condition.substring(condition.indexOf("=") + 1)
					.trim();
			// getReturnXml returns null on any failure. The parse in fetchReturnResult then fails
			// and becomes a ServiceException.
			String xml=getReturnXml(str,url);
			log.debug("请求GFT接口返回结果"+xml);
			fetchReturnResult(sheet, xml);
		}
	}

	private void fetchReturnResult(WorkSheet sheet, String xml)
			throws ServiceException {

		SAXBuilder saxb = new SAXBuilder();
		// 禁止解析外部实体
		saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		Element root = null;
		StringReader strreader = null;

		if (StringUtils.isNotBlank(xml)) {
			// The whole document is lowercased so the lowercase element names below match.
			// Returned values are lowercased too.
			xml = xml.toLowerCase();
		}

		try {
			strreader = new StringReader(xml);
			doc = saxb.build(strreader);
			root = doc.getRootElement();

			List<Element> list = root.getChildren("city");
			int count = list.size();

			// rno is a zero-based offset: page 2 of size 10 gives rno 10, so getListPage receives
			// start "11" and length "10".
			int rno = (sheet.getQueryParameters().getPageNumber() - 1)
					* sheet.getQueryParameters().getPageSize();
			int rlen = sheet.getQueryParameters().getPageSize();
			list = getListPage(list, String.valueOf(rno + 1), String.valueOf(rlen));

			sheet.setRowTotal(count);
			if (list != null && list.size() > 0) {
				for (Element element : list) {
					HashMap<String, String> hashMap = new HashMap<String, String>();

					// A city without c_id or c_csmc throws a NullPointerException, which is
					// rethrown as ServiceException.
					hashMap.put("id", element.getChild("c_id").getTextTrim());
					hashMap.put("csmc", element.getChild("c_csmc")
							.getTextTrim());
					sheet.getQueryResultList().add(hashMap);
				}

			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ServiceException(e.getMessage());
		}

	}

	private String getReturnXml(String str, String url) {
		String xml="";
		// The code is XML-escaped before it is placed in the envelope.
		String soapreq="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n"
				 +"   <soapenv:Header/>\n"
				 +"   <soapenv:Body>\n"
				 +"      <tem:GetCityList>\n"
				 +"         <tem:CityCode>"+StringEscapeUtils.escapeXml(str)+"</tem:CityCode>\n"
				 +"      </tem:GetCityList>\n"
				 +"   </soapenv:Body>\n"
				 +"</soapenv:Envelope>";
		ServiceClient sc = new ServiceClient(url,
				soapreq);
		
		if (sc.excute()) {
			String soapResponse = sc.responseBody;

			SAXBuilder saxb = new SAXBuilder();
			// 禁止解析外部实体
			saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = null;
			Element root = null;
			StringReader strreader = null;

			try {
				strreader = new StringReader(soapResponse);
				doc = saxb.build(strreader);
				root = doc.getRootElement();

				// Walks Envelope to Body to GetCityListResponse to GetCityListResult using the
				// namespaces declared above. A missing element throws inside the try, so null is
				// returned.
				xml=root.getChild("Body", soap)
						.getChild("GetCityListResponse", ns1)
						.getChild("GetCityListResult", ns1).getText();

				return xml;
			} catch (Exception e) {
				log.debug("请求GFT接口出错.");
				log.error(e.getMessage(), e);
				return null;
			}
		}else{
			return null;
		}
	}

	// 分页
	private List<Element> getListPage(List<Element> list, String sno, String eno) {

		// sno is a one-based start and eno a length. A zero in either becomes 1, and e becomes the
		// inclusive end.
		List<Element> rslist = new ArrayList<Element>();
		int s;
		int e;

		try {
			s = Integer.parseInt(sno);
			e = Integer.parseInt(eno);

			s = s == 0 ? 1 : s;
			e = e == 0 ? 1 : e;

			// With 25 cities, start 21 and length 10, e is 30. Because 25 < 30 and 25 >= 21, items
			// 21 to 25 are returned. A start past the end returns an empty list.
			e = s + e - 1;

			int i = list.size();

			// Page 0 of size 10 gives start -9 and end 0, so the whole list is returned, as it is
			// when parsing fails.
			if ((e < s) || (s < 0) || (e < 0)) {
				rslist = list;
			} else {
				if (i >= e) {
					for (int j = s; j <= e; j++) {
						rslist.add(list.get(j - 1));
					}
				} else {
					if (i >= s && i <= e) {
						for (int j = s; j <= i; j++) {
							rslist.add(list.get(j - 1));
						}
					}

				}
			}
		} catch (Exception e2) {
			log.debug("分页转换异常");
			rslist = list;
		}
		return rslist;
	}

}
