/*
 * Posts SOAP 1.1 envelopes to one fixed endpoint and returns the trimmed text of the return
 * element in the reply. The constructor builds a pooled HttpClient, an XML parser with external
 * entity and external DTD loading turned off, and a single HttpPost whose URL and headers are
 * reused for every call. invokeMethod wraps the caller's XML in an envelope, getResponseBody sends
 * it, and parseSoapInfo walks Envelope, Body, the method's Response element and return. Each call
 * replaces the entity on the shared HttpPost, so concurrent calls on one instance share that
 * request object; destroy shuts down the connection manager and ends use of the instance.
 */
package com.ralvalor.drs.business.qd.util;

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

	public static Namespace soapenv = Namespace
			.getNamespace("soapenv",
					"http://schemas.xmlsoap.org/soap/envelope/");
	/**
	 * ns and act use the same URI; parsing uses ns to find the Response and return children, so
	 * the reply must put those elements in that namespace.
	 */
	public static Namespace ns = Namespace.getNamespace("ns",
			"http://actions.partner.example");
	public static Namespace act = Namespace.getNamespace("act",
			"http://actions.partner.example");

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
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		// Both the connect timeout and the socket read timeout are 100000 milliseconds.
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 100000);
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 100000);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory
				.getSocketFactory()));
		schemeRegistry.register(new Scheme("https", 443, SSLSocketFactory
				.getSocketFactory()));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				schemeRegistry);
		// The pool allows 200 connections per route and 400 in total; because every request goes
		// to the one URL, the per-route limit is the one reached.
		cm.setDefaultMaxPerRoute(200);
		cm.setMaxTotal(400);

		httpclient = new DefaultHttpClient(cm, params);

		log.debug("strWSURL--->:" + strWSURL);
		httpost = new HttpPost(strWSURL);
		httpost.setHeader("Content-Type", "text/xml; charset=UTF-8");
		// An empty SOAPAction header is sent with every request.
		httpost.setHeader("SOAPAction", "");
	}

	public void destroy() {
		httpclient.getConnectionManager().shutdown();
	}

	public String invokeMethod(String method, String strXmlParm)
			throws Exception {
		System.out.println("进入wsclient");
		// method becomes the element name in the act namespace and strXmlParm is inserted verbatim
		// as its content, e.g. method getX with <a>1</a> gives <act:getX><a>1</a></act:getX>
		// inside the Body.
		String soapRequestData = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:act=\"http://actions.partner.example\"><soapenv:Header/><soapenv:Body><act:"
				+ method
				+ ">"
				+ strXmlParm
				+ "</act:"
				+ method
				+ "></soapenv:Body></soapenv:Envelope>";
		log.debug("soapRequestData=" + soapRequestData);
		return parseSoapInfo(getResponseBody(soapRequestData), method);
	}

	private String getResponseBody(String strHttpRequestBody) throws Exception {
		// The body is encoded as UTF-8 to match the Content-Type charset, and the entity replaces
		// the previous call's body on the shared HttpPost.
		entity = new StringEntity(strHttpRequestBody, "utf-8");
		httpost.setEntity(entity);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		String responseBody = null;
		// BasicResponseHandler returns the body as a string for 2xx statuses and throws
		// HttpResponseException otherwise, so a fault sent with an error status surfaces as an
		// exception.
		responseBody = httpclient.execute(httpost, responseHandler);
		return responseBody;
	}

	private String parseSoapInfo(String soapInfo, String method)
			throws Exception {
		String soapBodyXml = "";
		Document doc = null;
		log.debug("soapInfo:" + soapInfo);
		doc = saxb.build(new StringReader(soapInfo));
		// getChild returns null for a missing element, so a reply lacking Body, the Response
		// element or return makes this chain throw NullPointerException.
		soapBodyXml = doc.getRootElement().getChild("Body", soapenv)
				.getChild(method + "Response", ns).getChild("return", ns)
				.getTextTrim();
		return soapBodyXml;
	}

	/**
	 * Same test as Message.isNull: null, the empty string or "null" in any letter case counts as
	 * null.
	 */
	public boolean isNull(String val) {
		if ((val == null) || "".equals(val)
				|| (val.compareToIgnoreCase("null") == 0)) {
			return true;
		}
		return false;
	}

	public String nvl(String in_value, String out_value) {
		// Substitutes out_value for any input that isNull accepts, e.g. nvl("NULL", "x") returns
		// x.
		if (isNull(in_value)) {
			return out_value;
		}
		return in_value;
	}
}
