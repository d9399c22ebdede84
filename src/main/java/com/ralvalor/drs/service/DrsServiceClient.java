/*
 * Singleton client that calls the remote data exchange service by building SOAP envelopes with
 * dom4j, posting them over HTTP and parsing each reply into a result object. getInstance or reInit
 * must run first: they set the target address, with a userid parameter appended, and the transport
 * choice, both held in static fields shared by every caller. Each public call builds an Envelope
 * with an empty Header and a Body holding one ser-qualified operation element, and sends it
 * through the HttpClientOperate bean or a raw HttpURLConnection. The reply is read from the first
 * child of the first child of Body. query and executeIDU report failures inside the result object
 * with state 1 instead of throwing, while getDS returns an error string.
 */
package com.ralvalor.drs.service;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.util.BeanUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;
import org.xml.sax.InputSource;

/**
 * 数据交换服务的客户端，通过SOAP+XML方式调用远程数据交换服务
 */
public final class DrsServiceClient {
	
	private static final Logger log = LoggerFactory.getLogger(DrsServiceClient.class);
	
	//http调用方式：Http协议调用
	public static final int Http_Connection = 1;
	
	//connectionTimeout：连接请求超时时间，单位：秒，默认15秒
	private static int connectionTimeout = 15;
	
	/**
	 * SOAP 1.1 envelope namespace; Envelope, Header and Body are all qualified with the soapenv
	 * prefix.
	 */
	private static final Namespace ns = new Namespace("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
	/**
	 * Namespace of the service operations; the root element declares it so that the operation
	 * element inside Body can use the ser prefix.
	 */
	private static final Namespace ser = new Namespace("ser", "http://service.drs.ralvalor.com/");
	/**
	 * The constructor adds the three Iface classes to it, and the constructor runs only once
	 * because the single instance below is the only one created.
	 */
	private static List<Class<?>> classes = new ArrayList<Class<?>>();
	/**
	 * Target URL plus the userid parameter; it stays null until getInstance or reInit runs, so
	 * both senders have no address before that.
	 */
	private static String wsAddress = null;
	
	// HTTP调用类型，默认使用http client
	// 0 or other：HttpClient调用，1：HttpUrlConnection
	private static int httpExeType = 0;
	
	/**
	 * Created eagerly when the class loads; since the constructor is private, getInstance returns
	 * this same object every time.
	 */
	private static DrsServiceClient drs = new DrsServiceClient(); 
	
	private DrsServiceClient() {
		classes.add(IfaceTable.class);
		classes.add(IfaceRow.class);
		classes.add(IfaceColumn.class);
	}
	
	/**
	 * Rewrites the shared address and transport on every call, so the latest caller's settings
	 * apply to every user of the singleton. A URL ending in ?wsdl already has a query string, so
	 * userid is joined with &: svc?wsdl with user u1 gives svc?wsdl&userid=u1, while plain svc
	 * gives svc?userid=u1.
	 */
	public static synchronized DrsServiceClient getInstance(String urlStr, String userID, int exeType) {
		if (urlStr.endsWith("?wsdl")) {
			wsAddress = urlStr + "&userid=" + userID;
		} else {
			wsAddress = urlStr + "?userid=" + userID;
		}
		// An exeType equal to Http_Connection (1) selects HttpURLConnection; any other value
		// selects the HttpClient bean.
		httpExeType = exeType;
		if(log.isDebugEnabled()){
			log.debug(wsAddress);
		}
		return drs;
	}
	
	/**
	 * Applies the same address and transport update as getInstance, without logging or returning
	 * the instance.
	 */
	public static synchronized void reInit(String urlStr, String userID, int exeType) {
		if (urlStr.endsWith("?wsdl")) {
			wsAddress = urlStr + "&userid=" + userID;
		} else {
			wsAddress = urlStr + "?userid=" + userID;
		}
		httpExeType = exeType;
	}
	
	/**
	 * 通过代码获取对应的资源
	 * 
	 * @param localTableName 业务代码
	 * @return 资源编号（如果发生错误就返回错误编码+描述），资源编号和错误编码+描述的第一个字符都不是数字
	 */
	public String getDS(String localTableName) {

		Document reqDoc = DocumentHelper.createDocument();
		reqDoc.setXMLEncoding("UTF-8");
		Element root = reqDoc.addElement(new QName("Envelope", ns));
		root.add(ser);
		root.addElement(new QName("Header", ns));
		Element body = root.addElement(new QName("Body", ns));
		Element getDs = body.addElement(new QName("getDS", ser));
		// setText makes dom4j escape the table name, so markup characters in it stay text.
		getDs.addElement("localTableName").setText(localTableName);
		
		if(log.isDebugEnabled()){
			log.debug("请求内容：{}", reqDoc.asXML());
		}
		
		String wsRet = null;
		// Any transport failure is logged with its stack trace and turned into the string -1 系统错误,
		// which matches the documented code-plus-description error form.
		try{
			// The transport is read from the shared static field at call time, so a concurrent
			// getInstance or reInit can change it between calls.
			if(httpExeType == Http_Connection){
				wsRet = executeRequestByConnection(reqDoc.asXML());
			}else{
				wsRet = executeRequest(reqDoc.asXML());
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
			return "-1 系统错误";
		}
		
		// When XmlHelper.getDoc gives null, the raw reply text is returned unchanged as the
		// result.
		Document doc = XmlHelper.getDoc(wsRet);
		if (doc == null) {
			return wsRet;
		} else {
			// Walks from Body to the response element and then to its first child, whose text is
			// the resource ID; Body must hold a response element that has at least one child, or
			// get(0) throws.
			Element node = doc.getRootElement().element("Body");
			node = (Element) node.elements().get(0);
			Element ret = (Element) node.elements().get(0);
			return ret.getText();
		}
		
	}
	
	/**
	 * 查询
	 * 
	 * @param request 查询请求的参数
	 * @return 查询结果
	 */
	public QueryResult query(QueryRequest request) {
		
		// The stopwatch records build, send and parse as separate tasks by stopping and restarting
		// between them; only the debug log at the end prints the split.
		StopWatch clock = new StopWatch();
		clock.start();
		
		// Extra class list handed to HelpFunction.beanToXml together with the request; it holds
		// only UserUnitInfo.
		List<Class<?>> cs = new ArrayList<Class<?>>();
		cs.add(UserUnitInfo.class);
		QueryResult queryResult = new QueryResult();
		
		// Wraps the condition in CDATA so markup characters stay text when generateXmlEle parses
		// the parameters. A null or empty condition becomes an empty CDATA. The caller's request
		// object's condition is restored once the parameters are built.
		String condition = request.getCondition();
		request.setCondition("<![CDATA["
				+ (HelpFunction.isEmpty(condition) ? "" : condition)
				+ "]]>");
		
		Document reqDoc = DocumentHelper.createDocument();
		reqDoc.setXMLEncoding("UTF-8");
		Element root = reqDoc.addElement(new QName("Envelope", ns));
		root.add(ser);
		root.addElement(new QName("Header", ns));
		Element body = root.addElement(new QName("Body", ns));
		// The element is named query to match the service operation.
		Element getDs = body.addElement(new QName("query", ser));
		StringBuilder addXmlBody = new StringBuilder("");
		try {
			// Appends the request's XML form to addXmlBody, which generateXmlEle then wraps in a
			// parameters element and reparses.
			HelpFunction.beanToXml(request, cs, addXmlBody);
		} finally {
			request.setCondition(condition);
		}
		
		try {
			// Malformed generated XML makes parsing throw DocumentException, and its message comes
			// back as a state-1 result before anything is sent.
			getDs.add(generateXmlEle("parameters", addXmlBody));
		} catch (DocumentException e1) {
			clock.stop();
			setError(queryResult, e1.getMessage());
			return queryResult;
		}
		
		// Stopped around the debug log so that rendering the envelope for the log is not timed,
		// then restarted for the send.
		clock.stop();
		if(log.isDebugEnabled()){
			log.debug("请求内容：{}", reqDoc.asXML());
		}
		clock.start();
		
		String wsRet ;
		try{
			if(httpExeType == Http_Connection){
				wsRet = executeRequestByConnection(reqDoc.asXML());
			}else{
				wsRet = executeRequest(reqDoc.asXML());
			}
		}catch(Exception e){
			// Only the message is logged here, and the caller sees a generic error text;
			// executeRequestByConnection has already logged the full trace on that path.
			clock.stop();
			log.error(e.getMessage());
			setError(queryResult, "系统错误");
			return queryResult;
		}
		
		// Ends the send task and begins the parse task.
		clock.stop();
		clock.start();
		Document doc = XmlHelper.getDoc(wsRet);
		// A reply that is not XML is carried back verbatim as the error message.
		if (doc == null) {
			setError(queryResult, wsRet);
			clock.stop();
			return queryResult;
		}
		
		parseQueryResult(doc, queryResult);
		
		clock.stop();
		if(log.isDebugEnabled()){
			log.debug("DrsServiceClient:" + clock.prettyPrint());
		}
		return queryResult;
	}
	
	/**
	 * Posts the envelope through the container's HttpClientOperate bean, looked up on each call,
	 * and returns the body text. An unsuccessful HttpResult becomes an Exception carrying its
	 * error message. The elapsed time is logged at info level whether or not the call succeeds,
	 * and connectionTimeout is not used on this path.
	 */
	private String executeRequest(String xml) throws Exception {
		org.apache.commons.lang.time.StopWatch clock = new org.apache.commons.lang.time.StopWatch();
		clock.start();
		if (log.isDebugEnabled()) {
			log.debug("HttpClient调用接口...");		
		}
		try {

			HttpClientOperate httpClientOperate = BeanUtils.getBean(HttpClientOperate.class);
			HttpResult httpResult = httpClientOperate.doPostXML(wsAddress, xml);
			if (!httpResult.isSucc()) {
				throw new Exception("查询失败：" + httpResult.getErrMsg());
			}

			return httpResult.getContent();	
			
		}  finally {
			clock.stop();
			if (log.isInfoEnabled()) {
				log.info("executeRequest 执行时间:{}  ms",clock.getTime());
			}
		}
	}
	
	/**
	 * Sends the envelope as a POST with a text/xml UTF-8 body and reads the whole response as
	 * UTF-8 text. The connect and read timeouts are each connectionTimeout seconds, so the default
	 * of 15 gives 15000 ms. Any exception is logged with its trace and rethrown as a new Exception
	 * whose message starts with 请求HTTP出错; the original exception is not attached as its cause.
	 */
	private String executeRequestByConnection(String xml) throws Exception {
		org.apache.commons.lang.time.StopWatch clock = new org.apache.commons.lang.time.StopWatch();
		clock.start();
		if (log.isDebugEnabled()) {
			log.debug("HttpUrlConnection调用接口 executeRequestByConnection...");
		}
		String wsRet = null;
		URL url = null;
		HttpURLConnection http = null;
		BufferedOutputStream output = null;
		BufferedInputStream input = null;
		try {
			url = new URL(wsAddress);
			http = (HttpURLConnection)url.openConnection();

			if (http == null) {
				String error = "获取链接失败";
				log.error(error);
				throw new Exception(error);			 
			}
			http.setConnectTimeout(connectionTimeout * 1000);
			http.setReadTimeout(connectionTimeout * 1000);
			// 设置请求方式
			http.setRequestMethod("POST");
			// 设置请求头
			http.setRequestProperty("content-type", "text/xml;charset=utf-8");
			
			// setDoOutput must be set before connect so that a request body can be written.
			http.setDoOutput(true);
			http.connect();
			
			// 请求内容
			byte[] xmlByte = xml.getBytes("UTF-8");
			output = new BufferedOutputStream(http.getOutputStream());
			output.write(xmlByte);
			output.flush();
			// Closed and nulled right away so that the finally block does not close it a second
			// time; the input stream below follows the same pattern.
			output.close();
			output = null;
			
			// 获得接口返回的内容
			input = new BufferedInputStream(http.getInputStream());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads 1024-byte chunks until read returns -1 and decodes only after all bytes are
			// collected, so a multi-byte UTF-8 character split across chunks still decodes
			// correctly.
			byte[] buf = new byte[1024];
			int num = 0;
			while ((num = input.read(buf)) != -1) {
				baos.write(buf, 0, num);
			}
			input.close();
			input = null;
			wsRet = new String(baos.toByteArray(), "utf-8");
			if (log.isDebugEnabled()) {
				log.debug("接口返回：{}", wsRet);
			}
			http.disconnect();		
			
			return wsRet;
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new Exception("请求HTTP出错：" + e.getMessage());
		} finally {
			// Releases whatever is still open after an exception; close failures are ignored so
			// that the exception already thrown is the one that propagates.
			if (output != null) {
				try {
					output.close();
				} catch (Exception ignore) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception ignore) {
				}
			}
			if (http != null) {
				http.disconnect();
			}
			clock.stop();
			if (log.isInfoEnabled()) {
				log.info("executeRequestByConnection 执行时间:{}  ms",clock.getTime());
			}		
		}
	}
	
	/**
	 * Sends the caller's iduXml as the content of an iduRequest element. Unlike query, there is no
	 * CDATA wrapping, so the text must be well-formed XML content, or the call returns a state-1
	 * result without sending.
	 */
	public IDUResult executeIDU(IDURequest request) {
		
		IDUResult iduResult = new IDUResult();
		
		Document reqDoc = DocumentHelper.createDocument();
		reqDoc.setXMLEncoding("UTF-8");
		Element root = reqDoc.addElement(new QName("Envelope", ns));
		root.add(ser);
		root.addElement(new QName("Header", ns));
		Element body = root.addElement(new QName("Body", ns));
		Element getDs = body.addElement(new QName("executeIDU", ser));
		
		System.out.println(request.getIduXml());

		// getIduXml must not return null, because the String constructor of StringBuilder throws
		// NullPointerException on null.
		StringBuilder signXml = new StringBuilder(request.getIduXml());
		try {
			getDs.add(generateXmlEle("iduRequest", signXml));
		} catch (DocumentException e1) {
			setIDUError(iduResult, e1.getMessage());
			return iduResult;
		}
		
		if(log.isDebugEnabled()){
			log.debug("请求内容：{}", reqDoc.asXML());
		}
		
		String wsRet;
		try{
			if(httpExeType == Http_Connection){
				wsRet = executeRequestByConnection(reqDoc.asXML());
			}else{
				wsRet = executeRequest(reqDoc.asXML());
			}
			
		}catch(Exception e){
			log.error(e.getMessage());
			setIDUError(iduResult, "系统错误");
			return iduResult;
		}

		Document doc = XmlHelper.getDoc(wsRet);
		if (doc == null) {
			setIDUError(iduResult, wsRet);
			return iduResult;
		} 
		
		parseIDUResult(doc, iduResult);
		
		return iduResult;
		
	}
	
	/**
	 * Follows the same Body, response, first-child path as query parsing. State is read with 1
	 * given as HelpFunction.getInt's default. Only a state above 0 copies errMsg; 0 or a negative
	 * state leaves it unset.
	 */
	private void parseIDUResult(Document doc, IDUResult iduResult) {
		Element node = doc.getRootElement().element("Body");
		node = (Element) node.elements().get(0);
		Element ret = (Element) node.elements().get(0);
		
		iduResult.setState(HelpFunction.getInt(ret.elementText("state"), 1));
		System.out.println(iduResult.getState());
		if (iduResult.getState() > 0) {//返回状态非0，设置错误信息
			iduResult.setErrMsg(ret.elementText("errMsg"));
		}
	}
	
	/**
	 * 解析查询结果
	 * 
	 * @param doc 返回结果的doc
	 * @param queryResult 结果对象
	 */
	private void parseQueryResult(Document doc, QueryResult queryResult) {
		// Fills queryResult in place. State is read first, and the method stops after copying
		// errMsg when state is above 0. Otherwise it reads currRows and rowTotal with 0 as their
		// defaults, then localTable, the field names and one Data array per rows element.
		Element node = doc.getRootElement().element("Body");
		node = (Element) node.elements().get(0);
		Element ret = (Element) node.elements().get(0);
		
		queryResult.setState(HelpFunction.getInt(ret.elementText("state"), 1));
		if (queryResult.getState() > 0) {//返回状态非0，设置错误信息
			queryResult.setErrMsg(ret.elementText("errMsg"));
			return;
		}
		queryResult.setCurrRows(HelpFunction.getInt(ret.elementText("currRows"), 0));
		queryResult.setRowTotal(HelpFunction.getLong(ret.elementText("rowTotal"), 0L));
		queryResult.setLocalTable(ret.elementText("localTable"));
		// Each repeated localFields element holds one field name, and the array keeps their
		// document order.
		List<Element> fieldList = ret.elements("localFields");
		String[] fields = new String[fieldList.size()];
		for (int x = 0; x < fields.length; x++) {
			fields[x] = fieldList.get(x).getText();
		}
		queryResult.setLocalFields(fields);
		List<Element> rowList = ret.elements("rows");
		
		// With no rows elements, queryResult's row list is left as it was.
		if(rowList.isEmpty()) {
			return;
		}
		
		for (Element row : rowList) {
			List<Element> items = row.elements("item");
			// Each item element in a row becomes the Data at the same position in the array.
			Data[] columnData = new Data[items.size()];
			for (int y = 0; y < items.size(); y++) {
				Element item = items.get(y);
				Data data = new Data();
				data.setValue(item.elementText("value"));
				// code has false as its default; codeValue is read only when code is true, so
				// every other item leaves codeValue unset.
				data.setCode(HelpFunction.getBoolean(item.elementText("code"), false));
				if(data.isCode()) {
					data.setCodeValue(item.elementText("codeValue"));
				}
				columnData[y] = data;
			}
			// getRows must already return a list; rows are appended after any existing entries.
			queryResult.getRows().add(columnData);
		}
	}
	
	/**
	 * Logs the message at error level and marks the result failed with state 1, the same value
	 * that parseQueryResult treats as an error.
	 */
	private void setError(QueryResult queryResult, String result) {
		log.error(result);
		queryResult.setState(1);
		queryResult.setErrMsg(result);
	}
	
	/**
	 * IDU counterpart of setError: logs, sets state 1 and stores the message.
	 */
	private void setIDUError(IDUResult iduResult, String result) {
		log.error(result);
		iduResult.setState(1);
		iduResult.setErrMsg(result);
	}

	/**
	 * 获取连接超时时间
	 * 
	 * @return 连接超时时间，单位：秒
	 */
	public static int getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * 设置连接超时时间
	 * @param connectionTimeout 连接超时时间，单位：秒
	 */
	public static void setConnectionTimeout(int connectionTimeout) {
		// Static and shared, so the new value applies to every later HttpURLConnection call from
		// any user.
		DrsServiceClient.connectionTimeout = connectionTimeout;
	}
	
	/**
	 * Wraps the fragment in a parentEle start and end tag and parses it, returning the root so
	 * that it can be attached to the envelope. For example, parameters with <a>1</a> gives a
	 * parameters element containing a. Malformed text throws DocumentException.
	 */
	private static Element generateXmlEle(String parentEle, StringBuilder xml) throws DocumentException {
		StringBuilder xmlStr = new StringBuilder("");
		xmlStr.append("<").append(parentEle).append(">");
		xmlStr.append(xml);
		xmlStr.append("</").append(parentEle).append(">");
		SAXReader reader = new SAXReader();
		// 不解析外部实体
		reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		Document doc = reader.read(new StringReader(xmlStr.toString()));
		return doc.getRootElement();
	}
	
}
