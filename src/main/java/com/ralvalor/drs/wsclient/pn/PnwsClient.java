/*
 * Sends a work sheet's data to a SOAP service as a broadcast call, and treats a response body of
 * "0" as success. init must run before broadcast, because broadcast copies the URI and headers
 * from the static template request that init creates. getInstance hands out one shared instance.
 * Each broadcast builds a SOAP envelope in getReqDoc from the first row of the sheet's first
 * table, posts it with a fresh HTTP client, and then shuts that client's connections down.
 */
package com.ralvalor.drs.wsclient.pn;

import com.ralvalor.basecode.util.HttpClientUtil;
import com.ralvalor.basecode.util.HttpContentProducer;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.IDUParameters;
import com.ralvalor.drs.service.impl.Row;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkSheet;

import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PnwsClient {
	private static final Logger log = LoggerFactory.getLogger(PnwsClient.class);
	/** 命名空间 */
	private static final Namespace soapenv = new Namespace("soapenv",
			"http://schemas.xmlsoap.org/soap/envelope/");
	private static final Namespace ser = new Namespace("ser",
			"http://service.pn.example/");

	/**
	 * Shared template state set up by init. Both fields are only built while null, so a later init
	 * call with a different URL leaves the first URL in place.
	 */
	private static HttpParams params = null;
	private static HttpPost post = null;
	private static PnwsClient self = null;

	private PnwsClient() {
	}

	public static synchronized void init(String wsUrl) {
		if (params == null) {
			params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,
					"UTF-8");
			// The connect timeout is 30000 ms (30 s), and the read timeout below is 60000 ms (60
			// s).
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			params.setParameter(CoreConnectionPNames.TCP_NODELAY, true);
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
		}
		if (post == null) {
			post = new HttpPost(wsUrl);
			post.setHeader("Content-Type", "text/xml;charset=UTF-8");
			post.setParams(params);
		}
	}

	public static synchronized PnwsClient getInstance() {
		if (self == null) {
			self = new PnwsClient();
		}
		return self;
	}

	/**
	 * 向 PN 系统广播事件
	 * @param sheet
	 * @throws ServiceException
	 */
	public void broadcast(WorkSheet sheet) throws ServiceException {
		Document reqDoc = getReqDoc(sheet);
		log.debug("调用 PN 接口前：" + reqDoc.asXML());
		String error = null;
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			// new 一个 HttpContentProducer 对象 hcp(实现了 ContentProducer 接口）
			HttpContentProducer hcp = new HttpContentProducer(reqDoc.asXML());
			// A new request is built from the template on each call, so the shared post is never
			// given an entity.
			HttpPost req = new HttpPost(post.getURI());
			req.setHeaders(post.getAllHeaders());
			req.setParams(params);
			req.setEntity(new EntityTemplate(hcp));

			// 调用客户端对象（httpclient)执行请求，返回服务器响应内容
			String result = HttpClientUtil.execute(httpClient, req);
			log.debug("PN 接口返回：" + result);
			// Any body other than exactly "0" is an error. That ServiceException is caught just
			// below and rethrown with the prefixed message, so callers see one message form for
			// every failure.
			if (!"0".equals(result)) {
				throw new ServiceException(result);
			}
			sheet.setReturnResult("0||ok");
		} catch (Exception ex) {
			error = "调用 pn 接口出错，错误信息：" + ex.getMessage();
			log.error(error);
			throw new ServiceException(error);
		} finally {
			// Releases the per-call client's connections whether or not the call succeeded. Errors
			// during shutdown are ignored so they cannot replace the exception already being
			// thrown.
			try {
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
			}
		}
	}

	private Document getReqDoc(WorkSheet sheet) throws ServiceException {
		log.debug("组织广播消息请求内容...");
		String methodName = "broadcast";
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement(new QName("Envelope", soapenv));
		root.addNamespace(ser.getPrefix(), ser.getURI());

		root.addElement(new QName("Header", soapenv));
		Element body = root.addElement(new QName("Body", soapenv));
		Element broadcast = body.addElement(new QName(methodName, ser));

		Element content = broadcast.addElement("content");
		IDUParameters cp = sheet.getIdup();
		List<Column> cls = null;
		try {
			// Only the first row of the first table is sent. A null anywhere on this path, or a
			// missing table or row, raises an exception that is reported as invalid data.
			cls = cp.getTables().get(0).getRows().get(0).getColumns();
		} catch (Exception e) {
			throw new ServiceException("数据格式无效");
		}
		if (cls == null || cls.size() == 0) {
			throw new ServiceException("未提供任何字段信息");
		}
		// Each column becomes a child of content, named by getOutColumn().getFieldEnName() and
		// holding the column value. For example, columns A=1 and B=2 give
		// <content><A>1</A><B>2</B></content>.
		for (Column c : cls) {
			content.addElement(c.getOutColumn().getFieldEnName())
					.setText(c.getValue());
		}
		return doc;
	}
}
