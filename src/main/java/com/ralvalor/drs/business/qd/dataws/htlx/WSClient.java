/*
 * Posts a SOAP 1.1 envelope over HTTP or HTTPS and returns the URL-decoded text of the out element
 * in the reply. The constructor fixes the target address, timeouts, a pooled connection manager
 * and the headers on one reusable HttpPost. invokeMethod builds the envelope, getResponseBody
 * sends it, and parseSoapInfo reads the answer. Each instance owns its own connection pool, and
 * destroy shuts that pool down once the calls are done.
 */
package com.ralvalor.drs.business.qd.dataws.htlx;

import java.io.StringReader;
import java.net.URLDecoder;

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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.jdom.Document;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WSClient {
	private static final Logger log = LoggerFactory.getLogger(WSClient.class);
	private String strWSURL = "";
	private Document doc = null;
	public static Namespace soapenv = Namespace.getNamespace("soapenv",
			"http://schemas.xmlsoap.org/soap/envelope/");
	public static Namespace ns1 = Namespace.getNamespace("ns1",
			"http://service.jk.com");
	public static Namespace ser = Namespace.getNamespace("ser",
			"http://service.jk.com");
	DefaultHttpClient httpclient = null;
	HttpPost httpost = null;
	HttpEntity entity = null;
	SAXBuilder saxb = null;

	public WSClient(String strWSURL) {
		this.strWSURL = strWSURL;
		saxb = new SAXBuilder();
		// SOAP 响应中不允许 DOCTYPE，禁止以防外部实体注入
		saxb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		// Both timeouts are in milliseconds, so connecting and each wait for data may take up to
		// 100 seconds.
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 100000);
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 100000);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory
				.getSocketFactory()));
		schemeRegistry.register(new Scheme("https", 443, SSLSocketFactory
				.getSocketFactory()));
		// Allows up to 200 pooled connections to one host and 400 in all; each WSClient builds its
		// own pool.
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				schemeRegistry);
		cm.setDefaultMaxPerRoute(200);
		cm.setMaxTotal(400);
		httpclient = new DefaultHttpClient(cm, params);
		log.debug("strWSURL" + strWSURL);
		this.httpost = new HttpPost(strWSURL);
		httpost.setHeader("Content-Type", "text/xml; charset=UTF-8");
		httpost.setHeader("SOAPAction", "");
	}

	/**
	 * 函数功能描述：关闭连接管理器，释放连接资源
	 */
	public void destroy() {
		httpclient.getConnectionManager().shutdown();
	}

	/**
	 * 函数功能描述：: JAVA API 方式调用 WebService 方法功能描述：
	 * 
	 * @param method
	 *            方法名称
	 * @param strXmlParm
	 *            参数
	 */
	public String invokeMethod(String method, String strXmlParm)
			throws Exception {
		// strXmlParm is inserted without escaping, so it must already be a well-formed XML
		// fragment for the envelope to stay well-formed.
		String soapRequestData = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://service.jk.com\">" +
				"<soapenv:Header/><soapenv:Body><ser:"
				+ method
				+ ">"
				+ strXmlParm
				+ "</ser:"
				+ method + "></soapenv:Body></soapenv:Envelope>";
		log.debug("soapRequestData=" + soapRequestData);
		return parseSoapInfo(getResponseBody(soapRequestData), method);
	}

	/**
	 * 函数功能描述：发送 soap 请求并返回响应内容
	 * 
	 * @param strHttpRequestBody
	 *            soap消息
	 */
	private String getResponseBody(String strHttpRequestBody) throws Exception {
		// The one HttpPost of this instance gets a fresh UTF-8 body on each call, so calls on the
		// same instance must not overlap.
		entity = new StringEntity(strHttpRequestBody, "utf-8");
		httpost.setEntity(entity);
		// 执行请求操作，并拿到结果（同步阻塞）
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		String responseBody = null;
		responseBody = httpclient.execute(httpost, responseHandler);
		return responseBody;
	}

	/**
	 * 函数功能描述：解析 soap 响应，取出 out 节点内容并做 URL 解码
	 * 
	 * @param soapInfo
	 *            soap消息
	 * @param method
	 *            方法名称
	 */
	private String parseSoapInfo(String soapInfo, String method)
			throws Exception {
		String soapBodyXml = "";
		Document doc = null;
		log.debug("soapInfo:" + soapInfo);
		doc = saxb.build(new StringReader(soapInfo));
		// Walks Body, then the element named method plus "Response", then out, the last two in the
		// ns1 namespace; JDOM's getChild returns null for a missing element, so a reply without
		// this path ends in a NullPointerException here.
		soapBodyXml = doc.getRootElement().getChild("Body", soapenv)
				.getChild(method + "Response", ns1).getChild("out", ns1)
				.getTextTrim();
		// URL decoding turns %XX sequences into UTF-8 characters and each '+' into a space, so
		// "a+b%3D1" becomes "a b=1".
		soapBodyXml = URLDecoder.decode(soapBodyXml, "UTF-8");
		return soapBodyXml;
	}

	public boolean isNull(String val) {
		// Treats null, the empty string and the word null in any letter case, such as "NULL", as
		// no value.
		if (val == null || "".equals(val) || val.compareToIgnoreCase("null") == 0) {
			return true;
		} else {
			return false;
		}
	}

	public String nvl(String in_value, String out_value) {
		// Returns the fallback out_value whenever isNull holds for in_value, and otherwise returns
		// in_value unchanged.
		if (isNull(in_value)) {
			return out_value;
		} else {
			return in_value;
		}
	}

	public String getStrWSURL() {
		return strWSURL;
	}

	public static void main(String[] args) throws Exception {
	}

}
