/*
 * Extracts an XML payload carried as escaped text inside a SOAP reply and maps it onto a Response
 * bean. The constructor parses the envelope and stores the inner text in xmlStr; getResponse then
 * parses that text and walks it as a dom4j visitor, where visit hands id and result elements to
 * the process methods that fill ResultType, RespDataType, FieldValuesType and PageType objects.
 * Both parses go through parseText.
 */
package com.ralvalor.drs.util;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.wbs.bean.FieldValuesType;
import com.ralvalor.drs.wbs.bean.PageType;
import com.ralvalor.drs.wbs.bean.RespDataType;
import com.ralvalor.drs.wbs.bean.Response;
import com.ralvalor.drs.wbs.bean.ResultType;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.VisitorSupport;
import org.dom4j.io.SAXReader;
import org.dom4j.xpath.DefaultXPath;
import org.springframework.util.StringUtils;
import org.xml.sax.SAXException;

public class ResponseBuilderUtil extends VisitorSupport {

	/**
	 * Inner XML text, unescaped by the first parse; getResponse parses it a second time.
	 */
	private String xmlStr;
	private Response response = new Response();

	/**
	 * There are two ways to locate the payload. With a prefix, rootEl is an element name searched
	 * anywhere under the given namespace, and the text of its first child, or of the element
	 * itself when it has no children, is taken. Without one, rootEl only counts steps: starting at
	 * Body, each comma-separated item descends to the first child, so "1,1" in main goes Body,
	 * executeForXdjaResponse, return.
	 */
	public ResponseBuilderUtil(String xmlStr, String rootEl, String nameSpace,
			String prex) throws Exception {
		Document doc = parseText(xmlStr);
		Element el = null;
		if (!StringUtils.isEmpty(prex)) {
			DefaultXPath xpath = new DefaultXPath("//" + rootEl);
			xpath.setNamespaceURIs(Collections.singletonMap(prex, nameSpace));
			// Only the first match is used; no match makes get(0) throw IndexOutOfBoundsException.
			el = (Element) xpath.selectNodes(doc).get(0);
			if (el.elements().size() > 0) {
				this.xmlStr = ((Element) el.elements().get(0)).getText();
			} else {
				this.xmlStr = el.getText();
			}
		} else {
			Element root = doc.getRootElement();
			String[] arr = rootEl.split(",");
			// element("Body") compares local names, so a prefixed soapenv:Body is found.
			el = root.element("Body");
			int len = arr.length;
			for (int i = 0; i < len; i++) {
				el = (Element) el.elements().get(0);
			}
			this.xmlStr = el.getText();
		}
	}

	/**
	 * 解析XML文本，不加载外部实体
	 */
	private static Document parseText(String text) throws DocumentException {
		// Feature setup failures are rethrown as DocumentException so callers handle a single
		// checked exception type.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e.getMessage(), e);
		}
		return reader.read(new StringReader(text));
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	/**
	 * 获取处理好的结果
	 *
	 * @return Response
	 */
	public Response getResponse() {
		// A parse failure is only printed, and the Response is returned as filled so far; each
		// call parses xmlStr again and refills the same response object.
		try {
			analysis(xmlStr);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return this.response;
	}

	/**
	 * Called for every element in the tree at any depth, so an id or result element nested
	 * anywhere is picked up, and a later one overwrites an earlier one.
	 */
	public void visit(Element node) {
		if ("id".equals(node.getName())) {
			response.setId(node.getText());
		} else if ("result".equals(node.getName())) {
			this.processResultNode(node, response);
		}
	}

	private void processResultNode(Element el, Response response) {
		ResultType result = new ResultType();
		List<Element> els = el.elements();
		if (els != null && els.size() > 0) {
			for (Element e : els) {
				if ("code".equals(e.getName())) {
					// code is parsed without trimming, so surrounding whitespace or an empty code
					// element throws NumberFormatException.
					result.setCode(Integer.parseInt(e.getText()));
				} else if ("msg".equals(e.getName())) {
					result.setMsg(e.getText());
				} else if ("data".equals(e.getName())) {
					this.processDataNode(result, e);
				} else if ("page".equals(e.getName())) {
					this.processPageInfo(result, e);
				} else if ("sign".equals(e.getName())) {
					result.setSign(e.getText());
				}
			}
		}

		response.setResult(result);
	}
	
	/**
	 * Each data element adds one RespDataType; children are matched by name and read as trimmed
	 * text, and an empty operationNum becomes 0.
	 */
	private void processDataNode(ResultType result, Element dataEl) {
		RespDataType rdt = new RespDataType();
		List<Element> els = dataEl.elements();
		if (els != null && els.size() > 0) {
			for (Element el : els) {
				if ("appId".equals(el.getName())) {
					rdt.setAppId(el.getTextTrim());
				}
				if ("timestamp".equals(el.getName())) {
					rdt.setTimestamp(el.getTextTrim());
				}
				if ("sessionId".equals(el.getName())) {
					rdt.setSessionId(el.getTextTrim());
				}
				if ("nonce".equals(el.getName())) {
					rdt.setNonce(el.getTextTrim());
				}
				if ("fieldValues".equals(el.getName())) {
					this.processFV(rdt, el);
				}
				if ("operationId".equals(el.getName())) {
					rdt.setOperationId(el.getTextTrim());
				}
				if ("operationCode".equals(el.getName())) {
					rdt.setOperationCode(el.getTextTrim());
				}
				if ("operationMsg".equals(el.getName())) {
					rdt.setOperationMsg(el.getTextTrim());
				}
				if ("operationNum".equals(el.getName())) {
					rdt.setOperationNum(HelpFunction.isEmpty(el.getTextTrim()) ? 0
							: Integer.parseInt(el.getTextTrim()));
				}
			}
		}
		result.getData().add(rdt);
	}

	/**
	 * One FieldValuesType per fieldValues element; an empty isCode becomes 0, while field, value
	 * and codeValue keep their untrimmed text.
	 */
	private void processFV(RespDataType rdt, Element fvEl) {
		FieldValuesType fv = new FieldValuesType();
		List<Element> els = fvEl.elements();
		if (els != null && els.size() > 0) {
			for (Element el : els) {
				if ("field".equals(el.getName())) {
					fv.setField(el.getText());
				}
				if ("value".equals(el.getName())) {
					fv.setValue(el.getText());
				}
				if ("isCode".equals(el.getName())) {
					fv.setIsCode(HelpFunction.isEmpty(el.getText()) ? 0
							: Integer.parseInt(el.getTextTrim()));
				}
				if ("codeValue".equals(el.getName())) {
					fv.setCodeValue(el.getText());
				}
			}
		}
		rdt.getFieldValues().add(fv);
	}

	/**
	 * Empty total and pageSize default to 0, but an empty pageNo defaults to 1; a missing child
	 * leaves that PageType property untouched.
	 */
	public void processPageInfo(ResultType result, Element el) {
		PageType pt = new PageType();
		List<Element> els = el.elements();
		if (els != null && els.size() > 0) {
			for (Element e : els) {
				if ("total".equals(e.getName())) {
					pt.setTotal(HelpFunction.isEmpty(e.getTextTrim()) ? 0L : Long
							.parseLong(e.getTextTrim()));
				}
				if ("pageSize".equals(e.getName())) {
					pt.setPageSize(HelpFunction.isEmpty(e.getTextTrim()) ? 0
							: Integer.parseInt(e.getTextTrim()));
				}
				if ("pageNo".equals(e.getName())) {
					pt.setPageNo(HelpFunction.isEmpty(e.getTextTrim()) ? 1
							: Integer.parseInt(e.getTextTrim()));
				}
			}
		}
		result.setPage(pt);
	}

	/**
	 * Parses with the same entity-restricted reader and lets the document call visit for each
	 * element.
	 */
	public void analysis(String soapContent) throws DocumentException {
		Document doc = parseText(soapContent);
		doc.accept(this);
	}

	/**
	 * Demo run: "1,1" with an empty prefix takes the step-counting path, and the resulting
	 * Response is discarded.
	 */
	public static void main(String[] args) throws Exception {
		String str = "<?xml version='1.0' encoding='UTF-8'?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><ns:executeForXdjaResponse xmlns:ns=\"http://service.drs.example/\"><ns:return>&lt;?xml version=\"1.0\" encoding=\"utf-8\"?> &lt;Response> &lt;id>a743ea66d6e748ddbb3b93b4e573ea7a&lt;/id> &lt;result>&lt;code>1&lt;/code>&lt;msg>OK&lt;/msg>&lt;data>&lt;appId>YOUR_APP_ID&lt;/appId> &lt;timestamp>20200616111613473&lt;/timestamp>&lt;nonce>f5111d92b51643dfb48ded366e7f60e2&lt;/nonce>&lt;sessionId>YOUR_SESSION_ID&lt;/sessionId> &lt;/data> &lt;sign>null&lt;/sign> &lt;/result>&lt;/Response> </ns:return></ns:executeForXdjaResponse></soapenv:Body></soapenv:Envelope>";
		ResponseBuilderUtil util = new ResponseBuilderUtil(str, "1,1",
				"http://service.drs.example/", "");
		util.getResponse();
		System.out.println();
	}

}
