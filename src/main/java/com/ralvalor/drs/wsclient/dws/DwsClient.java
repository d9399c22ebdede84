/*
 * Sends a paged query to a SOAP web service over HTTP and returns the text of the first element in
 * the reply body. executeHttpRequest builds the envelope through buildRequestData, which nests a
 * separate Request document from getQueryXml inside a queryE element. It then posts the envelope
 * with ServiceUtil helpers, shuts the client down, and hands the reply to analyzeResultXml. The
 * endpoint and timeout are fixed per instance at construction.
 */
package com.ralvalor.drs.wsclient.dws;

import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.util.ServiceUtil;
import com.ralvalor.drs.workflow.WorkSheet;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DwsClient {
	
	private static final Logger log = LoggerFactory.getLogger(DwsClient.class);
	
	/**
	 * Serves as the POST target and as the source of the SOAP namespace in buildRequestData.
	 */
	private String wsdlAddress = "";
	/**
	 * Passed to ServiceUtil.packParams for each request.
	 */
	private int timeOut = 0;
	
	
	public DwsClient(String wsdlAddress,int timeOut) {
		this.wsdlAddress = wsdlAddress;
		this.timeOut = timeOut;
	}
	
	/**
	 * 通过http访问wsdl.(WebService对外提供查询接口返回)
	 * @param sheet
	 * @return
	 * @throws Exception 
	 */
	public String executeHttpRequest(WorkSheet sheet) throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpParams params = ServiceUtil.packParams(timeOut);
        String requstSoap = buildRequestData(sheet);
        log.debug("......调用DataWebservice-->queryE 查询......");
        log.debug("soap请求: " + requstSoap);
        HttpPost post = ServiceUtil.packPost(wsdlAddress, requstSoap, params);
        String retStr;
        try {
            retStr = ServiceUtil.execute(client, post);
        } finally {
            // Runs in finally, so the connection manager is released even when execute throws.
            client.getConnectionManager().shutdown();
        }
        log.debug("......DataWebservice-->QueryE接口返回......");
        log.debug("soap返回: " + retStr);
        post = null; client = null;
        // A reply that will not parse yields the string "-1 返回XML格式有误" instead of an exception.
        return analyzeResultXml(retStr);
	}
	
	/**
	 * 封装SOAP请求XML
	 * @param sheet
	 * @return
	 */
	private String buildRequestData(WorkSheet sheet){
		// The prefix declared on the envelope is also used to name the queryE element, so both
		// must come from the same namespace.
		String nameSpace = ServiceUtil.getNamespace(wsdlAddress);
		String nsPrifix = ServiceUtil.getNamespacePrefix(nameSpace);
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version='1.0' encoding='UTF-8'?>");
		xml.append("<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'");
		xml.append(" xmlns:").append(nsPrifix).append("='").append(nameSpace).append("'>");
		xml.append("<soapenv:Header/>");
		xml.append("<soapenv:Body>");
		xml.append(getQueryXml(sheet.getQueryParameters(),nsPrifix));
		xml.append("</soapenv:Body>");
		xml.append("</soapenv:Envelope>");
		return xml.toString();
	}
	
	/**
	 * 构建queryE方法的请求XML
	 * @param request
	 * @param nsPrifix
	 * @return
	 */
	private String getQueryXml(QueryRequest request,String nsPrifix){
		// When user info is null, UserName, UserIDCard and DeptNo are sent as empty elements
		// rather than failing.
		boolean flag = request.getUuInfo() == null ? false:true;
		StringBuilder xml = new StringBuilder();
		
		xml.append("<").append(nsPrifix).append(":queryE>");
		// The inner request is a complete XML document with its own declaration. Plain values go
		// through escapeXml, while Condition keeps raw text in CDATA with any "]]>" split across
		// two sections.
		StringBuilder qXml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>");
		qXml.append("<Request>");
		qXml.append("<Version>2.0</Version>");
		//查询人名字
		qXml.append("<UserName>" + (flag ? escapeXml(request.getUuInfo().getPoliceName()) : "") + "</UserName>");
		//查询人身份证
		qXml.append("<UserIDCard>" + (flag ? escapeXml(request.getUuInfo().getPoliceSfzh()) : "") + "</UserIDCard>");
		//查询人单位
		qXml.append("<DeptNo>" + (flag ? escapeXml(request.getUuInfo().getUnitCode()) : "") + "</DeptNo>");
		//UserCertID 查询人数字签名，留空
		qXml.append("<UserCertID/>");
		//数据表
		qXml.append("<ReqTable>" + escapeXml(request.getLocalTable()) + "</ReqTable>");
		//数据源
		qXml.append("<Source>" + escapeXml(request.getDsid()) + "</Source>");
		//查询条件
		qXml.append("<Condition><![CDATA[" + String.valueOf(request.getCondition()).replace("]]>", "]]]]><![CDATA[>") + "]]></Condition>");
		//字段
		qXml.append("<FieldList>" + escapeXml(request.getLocalFields()) + "</FieldList>");
		//开始行号
		qXml.append("<Rno>" + getDwsStartNum(request.getPageNumber(), request.getPageSize()) + "</Rno>");
		//每页大小
		qXml.append("<Rlen>" + request.getPageSize() + "</Rlen>");
		qXml.append("</Request>");
		
		// The inner document is placed under QRequest by XmlHelper, so it travels as text content
		// rather than as child elements.
		xml.append(XmlHelper.getCDATAElement("QRequest", qXml.toString()));
		
		xml.append("</").append(nsPrifix).append(":queryE>");
		
		return xml.toString();
	}
	
	private String analyzeResultXml(String retStr){
		Document doc = XmlHelper.getDoc(retStr);
		if(doc == null){
			return "-1 返回XML格式有误";
		}
		// Takes the first child of Body (the response element), then that element's first child. A
		// reply without Body or without those children throws rather than returning the -1 string.
		Element node = doc.getRootElement().element("Body");
		node = (Element) node.elements().get(0);
		node = (Element) node.elements().get(0);
		log.debug("方法返回实际内容：" + node.getText());
		return node.getText();
	}
	
	/**
	 * A null value becomes the text "null", because String.valueOf is used. Only the five XML
	 * special characters are replaced.
	 */
	private static String escapeXml(Object value){
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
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
	 * Page numbers below 2, including zero and negatives, start at row 1. Page 3 with 20 rows per
	 * page gives (3-1)*20+1 = 41.
	 */
	private int getDwsStartNum(int pageNum,int pageSize){
		if(pageNum < 2){
			return 1;
		}else{
			//例如每页10条时，第2页起始数为11
			return (pageNum -1) * pageSize + 1;
		}
	}
}
