/*
 * Holds one service request (id, method, params) as a JAXB-bound bean and renders it to a SOAP
 * envelope string using dom4j. A static block parses three envelope templates once, one per
 * method, and builds a namespace-aware XPath that finds the ns2:Request element. Every instance
 * shares these. toXml picks a template by the method value. Each toRequest...Xml method clones its
 * template, sets the text of fixed child paths from params.getData(), appends any repeated
 * elements and serialises the clone. Template values the code never overwrites, such as the page
 * defaults or the operate transaction element, appear unchanged in the output.
 */
package com.ralvalor.drs.wbs.bean;

import com.ralvalor.drs.util.StringUtil;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.xpath.DefaultXPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 接口请求数据
 */
@XmlRootElement(name = "Request")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Request", propOrder = { "id", "method", "params" })
public class Request {
	private static final Logger LOGGER = LoggerFactory.getLogger(Request.class);
	
	// Each template is parsed once in the static block and is only cloned after that; a template
	// that failed to parse stays null.
	private static Document reqConnectDoc = null;
	private static Document reqQueryDoc = null;
	private static Document reqOperateDoc = null;
	// All three renderers share this XPath. It needs the ns2 prefix mapped because the Request
	// element is namespace-qualified while its children are not.
	private static DefaultXPath xpath = null;
	
	static {
		if(LOGGER.isInfoEnabled()){
			LOGGER.info("执行静态方法进行初始化");
		}
		// Matches any Request element in the mapped namespace wherever it is nested; callers take
		// the first match, which in each template is the single Request inside soap:Body.
		xpath = new DefaultXPath("//ns2:Request");
		xpath.setNamespaceURIs(Collections.singletonMap("ns2", "http://service.drs.ralvalor.com/"));
		
		// Each template is parsed in its own try block, so one failure does not stop the others
		// from loading.
		try {
			reqConnectDoc = DocumentHelper.parseText("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
					"\n" + 
					"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" + 
					"  <soap:Body>\n" + 
					"    <ns2:Request xmlns:ns2=\"http://service.drs.ralvalor.com/\">\n" + 
					"      <id></id>\n" + 
					"      <method>connect</method>\n" + 
					"      <params>\n" + 
					"        <data>\n" + 
					"          <version></version>\n" + 
					"          <appId></appId>\n" + 
					"          <timestamp></timestamp>\n" + 
					"          <nonce></nonce>\n" + 
					"        </data>\n" + 
					"      </params>\n" + 
					"    </ns2:Request>\n" + 
					"  </soap:Body>\n" + 
					"</soap:Envelope>");
		} catch (DocumentException e) {
			// On a parse error the stack trace is printed and initialisation goes on, leaving this
			// template field null.
			e.printStackTrace();
		}
		try {
			reqQueryDoc = DocumentHelper.parseText("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
					"\n" + 
					"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" + 
					"  <soap:Body>\n" + 
					"    <ns2:Request xmlns:ns2=\"http://service.drs.ralvalor.com/\">\n" + 
					"      <id></id>  \n" + 
					"      <method>query</method>  \n" + 
					"      <params> \n" + 
					"        <data> \n" + 
					"          <version></version>  \n" + 
					"          <sessionId></sessionId>  \n" + 
					"          <userInfo> \n" + 
					"            <userId></userId>  \n" + 
					"            <userName></userName>  \n" + 
					"            <userDeptNo></userDeptNo>  \n" + 
					"            <sn></sn>  \n" + 
					"            <sfzh></sfzh>  \n" + 
					"            <extAttr> \n" + 
					"            </extAttr> \n" + 
					"          </userInfo>  \n" + 
					"          <source> \n" + 
					"            <sourceId></sourceId> \n" + 
					"          </source>  \n" + 
					"          <dataObjId></dataObjId>  \n" + 
					"          <condition></condition>  \n" + 
					"          <fields></fields>  \n" + 
					"          <orderBy></orderBy>  \n" + 
					"          <page> \n" + 
					"            <pageSize>10</pageSize>  \n" + 
					"            <pageNo>1</pageNo> \n" + 
					"          </page> \n" + 
					"        </data>  \n" + 
					"        <sign></sign> \n" + 
					"      </params> \n" + 
					"    </ns2:Request>\n" + 
					"  </soap:Body>\n" + 
					"</soap:Envelope>\n" + 
					"");
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		try {
			// Unlike the other templates, id, sign, transaction and the extAttr children come
			// prefilled. id and sign are always overwritten below, transaction never is, and
			// extAttr is cleared only when userInfo is present.
			reqOperateDoc = DocumentHelper.parseText("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
					"\n" + 
					"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" + 
					"  <soap:Body>\n" + 
					"    <ns2:Request xmlns:ns2=\"http://service.drs.ralvalor.com/\">\n" + 
					"      <id>1</id>  \n" + 
					"      <method>operate</method>  \n" + 
					"      <params> \n" + 
					"        <data> \n" + 
					"          <version></version>  \n" + 
					"          <sessionId></sessionId>  \n" + 
					"          <userInfo> \n" + 
					"            <userId></userId>  \n" + 
					"            <userName></userName>  \n" + 
					"            <userDeptNo></userDeptNo>  \n" + 
					"            <sn></sn>  \n" + 
					"            <sfzh></sfzh>  \n" + 
					"            <extAttr> \n" + 
					"              <ip>192.168.18.12</ip>  \n" + 
					"              <port>80</port> \n" + 
					"            </extAttr> \n" + 
					"          </userInfo>  \n" + 
					"          <transaction>1</transaction>  \n" + 
					"        </data>  \n" + 
					"        <sign>1qqqqwwwwwwwwwwwwww</sign> \n" + 
					"      </params>\n" + 
					"    </ns2:Request>\n" + 
					"  </soap:Body>\n" + 
					"</soap:Envelope>\n" + 
					"");
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
	}
	
    // Optional in the binding; getId passes a null id through StringUtil.nvl with an empty-string
    // fallback, so the rendered id element is then empty.
    @XmlElement(required = false)
    protected String id;
    @XmlElement(required = true)
    protected String method;
    @XmlElement(required = true)
    protected ParamsType params;

    // Logs at info level on every instantiation, and JAXB also calls this no-argument constructor
    // when it unmarshals.
    public Request() {
    	if(LOGGER.isInfoEnabled()){
			LOGGER.info("执行构造方法");
		}
    }

    /**
     * 获取id属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
    	return StringUtil.nvl(id, "");
    }

    /**
     * 设置id属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * 获取method属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMethod() {
        // The fallback matters to toXml: a missing method matches neither connect nor query and is
        // rendered in the operate form.
        return StringUtil.nvl(method, "");
    }

    /**
     * 设置method属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMethod(String value) {
        this.method = value;
    }

    /**
     * 获取params属性的值。
     * 
     * @return
     *     possible object is
     *     {@link ParamsType }
     *     
     */
    public ParamsType getParams() {
        // Returned as is and may be null; every renderer dereferences params and its data without
        // a check, so both must be set before toXml is called.
        return params;
    }

    /**
     * 设置params属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link ParamsType }
     *     
     */
    public void setParams(ParamsType value) {
        this.params = value;
    }
	
    // The match is exact and case-sensitive. Only "connect" and "query" get their own templates;
    // any other value, including an empty one or "Connect", falls through to the operate form.
    public String toXml() {
    	String method = getMethod();
    	if("connect".equals(method))
    		return toRequestConnectXml();
    	else if("query".equals(method))
    		return toRequestQueryXml();
    	else
    		return toRequestOperateXml();
    }
    
    // Fills id plus the four fixed data fields. The connect template has no sign element, so none
    // is written.
    public String toRequestConnectXml() {
		// Cloning leaves the shared template untouched, so each call starts from the template's
		// own field values rather than those written by an earlier call.
		Document document = (Document)reqConnectDoc.clone();
		// The child paths below are relative to this element and have no prefix, because the
		// template's children declare no namespace.
		Element element = (Element)xpath.selectNodes(document).get(0);
		String xml = null;
		// id
		element.selectSingleNode("id").setText(getId());
		// version
		element.selectSingleNode("params/data/version").setText(params.getData().getVersion());
		// appId
		element.selectSingleNode("params/data/appId").setText(getParams().getData().getAppId());
		// timestamp
		element.selectSingleNode("params/data/timestamp").setText(getParams().getData().getTimestamp());
		// nonce
		element.selectSingleNode("params/data/nonce").setText(getParams().getData().getNonce());
		
		// Serialises the whole envelope, including the XML declaration and the soap:Body wrapper.
		xml = document.asXML();
		return xml;
	}

	// Writes every query field. The userInfo, source and page groups are filled only when present;
	// otherwise their template elements stay as parsed.
	public String toRequestQueryXml() {
		
		Document document = (Document)reqQueryDoc.clone();
		Element element = (Element)xpath.selectNodes(document).get(0);
		String xml = null;
		// id
		element.selectSingleNode("id").setText(getId());
		// version
		element.selectSingleNode("params/data/version").setText(params.getData().getVersion());
		// sessionId
		element.selectSingleNode("params/data/sessionId").setText(params.getData().getSessionId());
		
		// userInfo
		UserInfoType userInfoType = params.getData().getUserInfo();
		// Without userInfo, the five user elements and extAttr stay empty, as in the template.
		if(userInfoType != null){
			// userId
			element.selectSingleNode("params/data/userInfo/userId").setText(params.getData().getUserInfo().getUserId());
			// userName
			element.selectSingleNode("params/data/userInfo/userName").setText(params.getData().getUserInfo().getUserName());
			// userDeptNo
			element.selectSingleNode("params/data/userInfo/userDeptNo").setText(params.getData().getUserInfo().getUserDeptNo());
			// sn
			element.selectSingleNode("params/data/userInfo/sn").setText(params.getData().getUserInfo().getSn());
			// sfzh
			element.selectSingleNode("params/data/userInfo/sfzh").setText(params.getData().getUserInfo().getSfzh());
			// extAttr
			element.selectSingleNode("params/data/userInfo/extAttr").setText(params.getData().getUserInfo().getExtAttr());
		}
		
		// source
		SourceType sourceType = getParams().getData().getSource();
		// Without a source, sourceId is sent empty.
		if(sourceType != null){
			// sourceId
			element.selectSingleNode("params/data/source/sourceId").setText(getParams().getData().getSource().getSourceId());
		}
		
		// dataObjId
		element.selectSingleNode("params/data/dataObjId").setText(getParams().getData().getDataObjId());
		// condition
		element.selectSingleNode("params/data/condition").setText(getParams().getData().getCondition());
		// fields
		element.selectSingleNode("params/data/fields").setText(getParams().getData().getFields());
		// orderBy
		element.selectSingleNode("params/data/orderBy").setText(getParams().getData().getOrderBy());
		
		// page
		PageType pageType = getParams().getData().getPage();
		// pageSize and pageNo are written by string concatenation; without a page, the template
		// values 10 and 1 are sent.
		if(pageType != null){
			// pageSize
			element.selectSingleNode("params/data/page/pageSize").setText(getParams().getData().getPage().getPageSize()+"");
			// pageNo
			element.selectSingleNode("params/data/page/pageNo").setText(getParams().getData().getPage().getPageNo()+"");
		}
		
		// sign
		element.selectSingleNode("params/sign").setText(getParams().getSign());
		
		xml = document.asXML();
		return xml;
	}

	// Fills the fixed header fields, then appends one operations element per list entry under
	// data. These come after the template's transaction element, and the output keeps the list
	// order.
	public String toRequestOperateXml() {
		Document document = (Document)reqOperateDoc.clone();
		Element element = (Element)xpath.selectNodes(document).get(0);
		String xml = null;
		
		// Kept as the parent for the appended operations; it points into the clone, so these
		// additions never reach the template.
		Element dataElement = (Element) element.selectSingleNode("params/data");
		
		// id
		element.selectSingleNode("id").setText(getId());
		// version
		element.selectSingleNode("params/data/version").setText(params.getData().getVersion());
		// sessionId
		element.selectSingleNode("params/data/sessionId").setText(params.getData().getSessionId());
		
		// userInfo
		UserInfoType userInfoType = params.getData().getUserInfo();
		if(userInfoType != null){
			// userId
			element.selectSingleNode("params/data/userInfo/userId").setText(params.getData().getUserInfo().getUserId());
			// userName
			element.selectSingleNode("params/data/userInfo/userName").setText(params.getData().getUserInfo().getUserName());
			// userDeptNo
			element.selectSingleNode("params/data/userInfo/userDeptNo").setText(params.getData().getUserInfo().getUserDeptNo());
			// sn
			element.selectSingleNode("params/data/userInfo/sn").setText(params.getData().getUserInfo().getSn());
			// sfzh
			element.selectSingleNode("params/data/userInfo/sfzh").setText(params.getData().getUserInfo().getSfzh());
			// extAttr
			((Element) element.selectSingleNode("params/data/userInfo/extAttr")).clearContent();
			// clearContent first removes the template's preset child elements, so extAttr ends up
			// holding only the text from userInfo.
			element.selectSingleNode("params/data/userInfo/extAttr").setText(params.getData().getUserInfo().getExtAttr());
		}
		
		// sign
		element.selectSingleNode("params/sign").setText(getParams().getSign());
		
		// operations
		List<OperationsType> operationsTypeList = getParams().getData().getOperations();
		// A null list and an empty list are treated alike, leaving data without any operations
		// element.
		if(!CollectionUtils.isEmpty(operationsTypeList)){
			for (OperationsType operationType : operationsTypeList) {
				// Example: with two operations, where the first has one record holding two
				// field/value pairs, this yields two operations elements. The first holds one data
				// child, which holds two fieldValues children in list order.
				Element element1 = dataElement.addElement("operations");
				// operationType
				element1.addElement("operationType").setText(operationType.getOperationType()+"");
				// operationId
				element1.addElement("operationId").setText(operationType.getOperationId());
				// sourceId
				element1.addElement("sourceId").setText(operationType.getSourceId());
				// dataObjId
				element1.addElement("dataObjId").setText(operationType.getDataObjId());
				// condition
				element1.addElement("condition").setText(operationType.getCondition());
				// data
				List<OperationReqType> operationReqTypeList = operationType.getData();
				// An operation with no records gets its five scalar children but no data element.
				if(!CollectionUtils.isEmpty(operationReqTypeList)){
					for (OperationReqType operationReqType : operationReqTypeList) {
						// One data element is added per entry (a record), even when its list is empty;
						// in that case the element is empty.
						Element dataEl = element1.addElement("data");
						// fieldValues
						List<FieldValuesType> fieldValuesTypeList = operationReqType.getFieldValues();
						if(!CollectionUtils.isEmpty(fieldValuesTypeList)){
							// One fieldValues element per field/value pair, as OperationReqType reads them.
							for (FieldValuesType fieldValuesType : fieldValuesTypeList) {
								Element fieldValuesEl = dataEl.addElement("fieldValues");
								// field
								fieldValuesEl.addElement("field").setText(fieldValuesType.getField());
								// value
								fieldValuesEl.addElement("value").setText(fieldValuesType.getValue());
							}
						}
					}
				}
				
			}
		}
		
		xml = document.asXML();
		return xml;
	}

}
