/*
 * Sends SOAP requests over a pooled HTTP client to one fixed endpoint and returns the text of the
 * reply's return element. The constructor sets up a SAX parser with external entities disabled,
 * the connection manager and a single HttpPost. invokeMethod wraps the caller's XML in an
 * envelope, getResponseBody posts it by reusing that HttpPost, and parseSoapInfo extracts the
 * result. destroy shuts down the connection manager and belongs after the last call. isNull and
 * nvl are standalone helpers for string defaults.
 */
package com.ralvalor.drs.business.xian.jg;

import java.io.StringReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.jdom.Document;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WSClient {
	private static final Logger log = LoggerFactory.getLogger(WSClient.class);
	/**
	 * Replies are navigated with soapenv and ns only. JDOM matches elements by namespace URI, not
	 * prefix, so ns and act address the same namespace.
	 */
	public static Namespace soapenv = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");
	public static Namespace ns = Namespace.getNamespace("ns1", "http://wb.service.emcs.api.traffic.soa.enjoyor.com/");
	public static Namespace act = Namespace.getNamespace("act", "http://wb.service.emcs.api.traffic.soa.enjoyor.com/");
	
	/**
	 * These fields are shared across calls: httpost keeps the endpoint and headers, and entity is
	 * replaced on every request.
	 */
	DefaultHttpClient httpclient = null;
	HttpPost httpost = null;
	HttpEntity entity = null;
	SAXBuilder saxb = null;
	
	public WSClient(String strWSURL) {
		saxb = new SAXBuilder();
		// 禁止解析外部实体
		saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// 实例化默认参数配置
        HttpParams params = new BasicHttpParams();
        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        // Both the connect timeout and the read timeout are 100000 milliseconds, which is 100
        // seconds.
        params.setParameter("http.connection.timeout", 100000);
        params.setParameter("http.socket.timeout", 100000);
        
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory
                .getSocketFactory()));
        schemeRegistry.register(new Scheme("https", 443, SSLSocketFactory
                .getSocketFactory()));

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
                schemeRegistry);
        
        // The pool allows up to 200 connections per route and 400 in total.
        cm.setDefaultMaxPerRoute(200);
        cm.setMaxTotal(400);

        httpclient = new DefaultHttpClient(cm, params);
		log.debug("strWSURL--->:" + strWSURL);
		httpost = new HttpPost(strWSURL);
		httpost.setHeader("Content-Type", "text/xml; charset=UTF-8");
		// Every operation sends an empty SOAPAction header; only the body element names the
		// operation.
		httpost.setHeader("SOAPAction", "");
	}

	public void destroy() {
		httpclient.getConnectionManager().shutdown();
	}

	/**
	 * 调用WS
	 * 
	 * @param method
	 *            接口名称
	 * @param strXmlParm
	 *            xml格式的参数输入内容
	 */
	public String invokeMethod(String method, String strXmlParm) throws Exception {
		log.debug("进入wsclient 执行 -> " + method + ".");
		
		// The inner wrapper element depends on the method: login uses login, update and insert use
		// event, notify uses message, and any other method uses param. For example, update with
		// "<a/>" sends <event><a/></event>.
		String param = "param";
		
		if("login".equals(method)){
			param = method;
		}else
		if("update".equals(method) || "insert".equals(method)){
			param = "event";
		}else
		if("notify".equals(method)){
			param = "message";
		}
		// The payload is placed unescaped inside a CDATA section, so strXmlParm must not contain
		// "]]>", which would end the section early.
		String soapRequestData = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:act=\"http://wb.service.emcs.api.traffic.soa.enjoyor.com/\">"
				+ "<soapenv:Header/><soapenv:Body><act:"
				+ method
				+ "><act:arg0><![CDATA[<"
				+ param
				+ ">"
				+ strXmlParm
				+ "</"
				+ param
				+ ">]]></act:arg0></act:"
				+ method
				+ "></soapenv:Body></soapenv:Envelope>";

		log.debug("接口请求参数：" + soapRequestData);
		String responseBody = getResponseBody(soapRequestData);
		return parseSoapInfo(responseBody, method);
	}

	/**
	 * 获取接口响应信息
	 */
	private String getResponseBody(String strHttpRequestBody) throws Exception {
		entity = new StringEntity(strHttpRequestBody, "utf-8");
		httpost.setEntity(entity);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		String responseBody = null;
		// BasicResponseHandler returns the body as a string and throws for any status code of 300
		// or above.
		responseBody = httpclient.execute(httpost, responseHandler);
		return responseBody;
	}

	/**
	 * 解析应答XML--获取Body内容
	 */
	private String parseSoapInfo(String soapInfo, String method) throws Exception {
		log.debug("接口返回原始数据：" + soapInfo);
		String soapBodyXml = "";
		Document doc = null;
		doc = saxb.build(new StringReader(soapInfo));
		// The reply must contain Body, then <method>Response, then return, each in the expected
		// namespace. If any of these is missing, getChild returns null and the chain throws a
		// NullPointerException.
		soapBodyXml = doc.getRootElement().getChild("Body", soapenv).getChild(method + "Response", ns)
				.getChild("return", ns).getTextTrim();
		log.debug("接口返回结果Body:" + soapBodyXml);
		return soapBodyXml;
	}
	
	public boolean isNull(String val){
		// Null, the empty string and the word null in any letter case all count as null; a blank "
		// " does not.
		if(val != null && !"".equals(val) && val.compareToIgnoreCase("null")!=0){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns out_value when in_value counts as null under isNull; otherwise returns in_value
	 * unchanged.
	 */
	public String nvl(String in_value , String out_value){
		if(isNull(in_value)){
			return out_value;
		}
		return in_value;
	}
}
