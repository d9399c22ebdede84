/*
 * Runs a single remote document query and turns the first returned row into a one-row result on
 * the work sheet. process passes the sheet through OrganizeSql, then doQuery builds the request
 * from the sheet's where text and the configured interface id and serial number. It calls
 * jwt_tbk_QueryData and sets the sheet's result and total, closing the client in every case.
 * getResultList turns every child of row1 into a key/value pair.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 文书数据查询带出
 */
public class TbkQueryWS extends AbstractQuery implements WorkFlow {

	@Override
	public void process(WorkSheet sheet) throws ServiceException {
		log.debug("进入TbkQueryWS--->process方法，开始处理业务!");
		new OrganizeSql().process(sheet);
		doQuery(sheet);
		log.debug("退出TbkQueryWS--->process方法，结束处理业务!");
	}

	public void doQuery(WorkSheet sheet) throws ServiceException {
		log.debug("进入TbkQueryWS-->doQuery方法!");
		// 初始化接口扩展参数
		this.initArgument(sheet.getCurrOutTable());
		try {
		// getConditionMap runs inside generateXML but before its try, so errors it throws are not
		// wrapped with the generateXML message.
		String requestStr = generateXML(sheet.getTranslateWhereSql());
		String returnXml = invokeMethod("jwt_tbk_QueryData", requestStr);
		List<HashMap<String, String>> returnList = analysizeQueryResult(returnXml);
		sheet.setQueryResult(returnList);// 把结果集压进WorkSheet
		sheet.setRowTotal(getTotalCount());// 设置查询总数
		} finally {
			// The client is closed even when building the request, the call or result parsing
			// throws.
			closeClient();
		}
	}
	
	/**
	 * 封装查询用的xml
	 * 
	 * @return
	 * @throws ServiceException
	 */
	private String generateXML(String condition) throws ServiceException {
		log.debug("进入TbkQueryWS-->generateXML方法!");
		HashMap<String, String> condtionMap = getConditionMap(condition);
		try {
			log.debug("接口标示：" + this.getJkid());
			log.debug("接口序列号：" + this.getJkxlh());
			StringBuilder strBu = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			strBu.append("<root><body>");
			// An empty or null condition map gives an empty body. Unlike the officer queries, no
			// page element is added and the document is not lowercased.
			if(!HelpFunction.isEmpty(condtionMap)) {
				for(Map.Entry<String,String> e : condtionMap.entrySet()) {
					strBu.append("<").append(escapeXml(e.getKey())).append(">");
					strBu.append(escapeXml(e.getValue()));
					strBu.append("</").append(escapeXml(e.getKey())).append(">");
				}
			}
			strBu.append("</body></root>");
			String xmlDoc = strBu.toString();
			log.debug("查询xmlDoc：" + xmlDoc);
			StringBuilder strParam = new StringBuilder();
			strParam.append("<ser:Jklx>").append(this.getJkid()).append("</ser:Jklx>");
			strParam.append("<ser:Jkxh>").append(this.getJkxlh()).append("</ser:Jkxh>");
			strParam.append("<ser:XmlDoc><![CDATA[").append(xmlDoc).append("]]></ser:XmlDoc>");
			String xmlParam = strParam.toString();
			log.debug("获取文书编号的请求报文xmlParam=" + xmlParam);
			return xmlParam;
		}catch(Exception e) {
			err = "错误:TbkQueryWS.generateXML,封装查询xml出错，" + e.getMessage();
			log.error(err);
			throw new ServiceException(err);
		}
	}

	/**
	 * Replaces the five XML special characters with entities, for example "x" becomes
	 * &quot;x&quot;. Null passes through as null.
	 */
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 解析查询文书接口返回的数据并组装结果集
	 */
	@Override
	public List<HashMap<String, String>> getResultList(Element rootElement) throws ServiceException {
		log.debug("进入TbkQueryWS-->getResultList方法组装结果集!");
		// Only the first row is used, whatever the reply holds, so the count is fixed at 1.
		Element rowEle = rootElement.element("body").element("row1");
		List<HashMap<String,String>> returnList = new ArrayList<HashMap<String,String>>();
		HashMap<String,String> map = new HashMap<String,String>();
		Iterator<Element> it = rowEle.elements().iterator();
		while(it.hasNext()) {
			Element el = it.next();
			// Tag names are lowercased and text is trimmed, so <XM> a </XM> becomes xm → "a".
			// Repeated tag names keep only the last value.
			String key = el.getName().toLowerCase();
			String value = el.getTextTrim();
			map.put(key,value);
		}
		returnList.add(map);
		this.setTotalCount(1);
		return returnList;
	}
}
