/*
 * Turns a filled-in result into a SOAP response string, choosing one of three fixed envelope
 * templates by the requestMethod attribute of the current HTTP session. The templates are parsed
 * once into shared static documents. Each call clones one, finds the ns2:Response element with a
 * shared namespace-aware XPath, and overwrites or replaces its placeholders from the result's
 * fields. A result code of 1 takes the success branch of the chosen method; any other code goes to
 * a common error path that writes code and msg and drops a placeholder. The JAXB annotations
 * describe the same id, result and error structure for ordinary binding.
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
import org.dom4j.Node;
import org.dom4j.xpath.DefaultXPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <p>标题: 返回对象</p>
 * <p>描述: 返回对象，按请求方法生成对应的SOAP响应报文</p>
 */
@XmlRootElement(name = "Response")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Response", propOrder = {"id", "result","error"})
public class Response {

    private static final Logger LOGGER = LoggerFactory.getLogger(Response.class);
    // Parsed once when the class loads and shared by every instance; the builders only ever edit
    // clones of them.
    private static Document resConnectDoc = null;
    private static Document resQueryDoc = null;
    private static Document resOperateDoc = null;
    // Finds the namespaced Response element anywhere in a template; its children id and result
    // carry no namespace, so the relative paths used later need no prefix.
    private static DefaultXPath xpath = null;

    // JAXB reads and writes these fields directly, in propOrder id, result, error; each element
    // may be left out.
    @XmlElement(required = false)
    protected String id;
    @XmlElement(required = false)
    protected ResultType result;
    @XmlElement(required = false)
    protected ErrorType error;

    static{
        // The check skips the log call when info logging is off.
        if(LOGGER.isInfoEnabled()){
            LOGGER.info("执行静态方法进行初始化");
        }
        xpath = new DefaultXPath("//ns2:Response");
        // XPath prefixes resolve through this map, not through the document's own declarations, so
        // ns2 must be bound here to the same URI the templates use.
        xpath.setNamespaceURIs(Collections.singletonMap("ns2", "http://service.drs.ralvalor.com/"));
        try {
            // Connect template: success starts from code 1 and msg ok, with empty appId,
            // timestamp, nonce and sessionId slots that the first data entry fills.
            resConnectDoc = DocumentHelper.parseText("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "\n" +
                    "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
                    "  <soap:Body>\n" +
                    "    <ns2:Response xmlns:ns2=\"http://service.drs.ralvalor.com/\">\n" +
                    "      <id></id>\n" +
                    "      <result>\n" +
                    "        <code>1</code>\n" +
                    "        <msg>ok</msg>\n" +
                    "        <data>\n" +
                    "          <appId></appId>\n" +
                    "          <timestamp></timestamp>\n" +
                    "          <nonce></nonce>\n" +
                    "          <sessionId></sessionId>\n" +
                    "        </data>\n" +
                    "        <sign/>\n" +
                    "      </result>\n" +
                    "    </ns2:Response>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>\n");
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        try {
            // Query template: on success, the data placeholder gives way to one data element per row
            // (sourceId, then fieldValues), and the page values are overwritten.
            resQueryDoc = DocumentHelper.parseText("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "\n" +
                    "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
                    "  <soap:Body>\n" +
                    "    <ns2:Response xmlns:ns2=\"http://service.drs.ralvalor.com/\">\n" +
                    "      <id></id>  \n" +
                    "      <result> \n" +
                    "        <code>1</code>  \n" +
                    "        <msg>ok</msg>  \n" +
                    "        <data> \n" +
                    "          <sourceId></sourceId>  \n" +
                    "        </data>  \n" +
                    "        <page> \n" +
                    "          <pageSize>10</pageSize>  \n" +
                    "          <pageNo>1</pageNo>  \n" +
                    "          <total>1</total> \n" +
                    "        </page>  \n" +
                    "        <sign></sign> \n" +
                    "      </result>\n" +
                    "    </ns2:Response>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>\n");
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        try {
            // Operate template has no data or page element; success appends data elements after
            // sign at run time, and the error path removes sign instead of data.
            resOperateDoc = DocumentHelper.parseText("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "\n" +
                    "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
                    "  <soap:Body>\n" +
                    "    <ns2:Response xmlns:ns2=\"http://service.drs.ralvalor.com/\">\n" +
                    "      <id>1</id>  \n" +
                    "      <result> \n" +
                    "        <code>1</code>  \n" +
                    "        <msg>OK</msg>  \n" +
                    "        <sign>1qqqqwwwwwwwwwwwwww</sign> \n" +
                    "      </result>\n" +
                    "    </ns2:Response>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>\n");
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    // JAXB needs this public no-argument constructor to create instances while unmarshalling; it
    // only logs.
    public Response() {
        if(LOGGER.isInfoEnabled()){
            LOGGER.info("执行构造方法");
        }
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getId() {
        return StringUtil.nvl(id, "");
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the result property.
     *
     * @return possible object is
     * {@link ResultType }
     */
    public ResultType getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     *
     * @param value allowed object is
     *              {@link ResultType }
     */
    public void setResult(ResultType value) {
        this.result = value;
    }

    /**
     * Gets the value of the error property.
     *
     * @return possible object is
     * {@link ErrorType }
     */
    public ErrorType getError() {
        return error;
    }

    /**
     * Sets the value of the error property.
     *
     * @param value allowed object is
     *              {@link ErrorType }
     */
    public void setError(ErrorType value) {
        this.error = value;
    }

    // Dispatches on requestMethod: connect and query get their own builders, and anything else,
    // including a missing attribute, falls through to the operate builder.
    public String toXml() {
        // Must run on a thread bound to an HTTP request that has a session, since the method name
        // is read from that session.
        String method = (String)((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest().getSession().getAttribute("requestMethod");
        if ("connect".equals(method)) {
            return toResponseConnectXml();
        }
        if ("query".equals(method)) {
            return toResponseQueryXml();
        }
        return toResponseOperateXml();
    }

    public String toResponseConnectXml() {
        // Edits happen on a deep clone, so the shared template keeps its empty slots for the next
        // call.
        Document document = (Document) resConnectDoc.clone();
        // Each template holds exactly one Response element, so the first match is it.
        Element element = (Element)xpath.selectNodes(document).get(0);

        // 获取code
        String xml = null;
        // Needs a non-null result; code 1 means success, and every other value goes to toErrorXml.
        int code = this.getResult().getCode();
        // id is written before branching, so error responses carry it too.
        element.selectSingleNode("id").setText(this.getId());
        if (code == 1) {
            // Success needs at least one data entry: getData returns an empty list rather than
            // null, so get(0) fails when there is none, and entries after the first are ignored.
            element.selectSingleNode("result/data/appId").setText(this.getResult().getData().get(0).getAppId());
            element.selectSingleNode("result/data/timestamp").setText(this.getResult().getData().get(0).getTimestamp());
            element.selectSingleNode("result/data/nonce").setText(this.getResult().getData().get(0).getNonce());
            element.selectSingleNode("result/data/sessionId").setText(this.getResult().getData().get(0).getSessionId());
            // Serialises the whole envelope, XML declaration included.
            xml = document.asXML();
        } else {
            xml = toErrorXml(document, element);
        }
        return xml;
    }

    // Success needs a non-null page. Every data entry (one per row) replaces the template's data
    // placeholder as its own data element, with its sourceId and then one fieldValues element per
    // field in list order; an empty list leaves no data element.
    public String toResponseQueryXml() {
        Document document = (Document) resQueryDoc.clone();
        Element element = (Element)xpath.selectNodes(document).get(0);

        // 获取code
        String xml = null;
        int code = this.getResult().getCode();
        element.selectSingleNode("id").setText(this.getId());
        if (code == 1) {
            Element resultEl = (Element) element.selectSingleNode("result");
            Element placeholder = (Element) element.selectSingleNode("result/data");
            // The element list from dom4j is live, so removing and inserting through it changes
            // the result element itself. The placeholder's index is kept so new rows go where it
            // stood: with children code, msg, data, page, sign, at is 2, and two rows land at 2
            // and 3, ahead of page and sign.
            List<Element> children = resultEl.elements();
            int at = children.indexOf(placeholder);
            children.remove(placeholder);
            // sign is overwritten only on success; the error path leaves the template's empty
            // sign.
            element.selectSingleNode("result/sign").setText(this.getResult().getSign());
            // Page numbers are written as decimal strings, so a pageSize of 20 becomes "20".
            element.selectSingleNode("result/page/pageSize").setText(this.getResult().getPage().getPageSize() + "");
            element.selectSingleNode("result/page/pageNo").setText(this.getResult().getPage().getPageNo() + "");
            element.selectSingleNode("result/page/total").setText(this.getResult().getPage().getTotal() + "");
            for (RespDataType respDataType : this.getResult().getData()) {
                // Created detached and without a namespace, matching the template's unqualified
                // children.
                Element dataEl = DocumentHelper.createElement("data");
                dataEl.addElement("sourceId").setText(respDataType.getSourceId());
                List<FieldValuesType> fieldValuesTypeList = respDataType.getFieldValues();
                // A row with no field values still gets its sourceId.
                if (!CollectionUtils.isEmpty(fieldValuesTypeList)) {
                    for (FieldValuesType fieldValuesType : fieldValuesTypeList) {
                        Element fieldValuesEl = dataEl.addElement("fieldValues");
                        fieldValuesEl.addElement("field").setText(fieldValuesType.getField());
                        fieldValuesEl.addElement("value").setText(fieldValuesType.getValue());
                        // isCode is written through string concatenation, so its text is the
                        // value's string form.
                        fieldValuesEl.addElement("isCode").setText(fieldValuesType.getIsCode() + "");
                        fieldValuesEl.addElement("codeValue").setText(fieldValuesType.getCodeValue());
                    }
                }
                // at++ keeps the rows in list order, each one right after the previous.
                children.add(at++, dataEl);
            }
            xml = document.asXML();
        } else {
            xml = toErrorXml(document, element);
        }
        return xml;
    }

    public String toResponseOperateXml() {
        Document document = (Document) resOperateDoc.clone();
        Element element = (Element)xpath.selectNodes(document).get(0);

        // 获取code
        String xml = null;
        int code = this.getResult().getCode();
        element.selectSingleNode("id").setText(this.getId());
        // On success only id and the appended data differ from the template; its code, msg and
        // sign text are kept.
        if (code == 1) {
            Element resultEl = (Element) element.selectSingleNode("result");
            List<RespDataType> respDataTypeList = this.getResult().getData();
            // An empty data list adds nothing, leaving result with just code, msg and sign.
            if (!CollectionUtils.isEmpty(respDataTypeList)) {
                for (RespDataType respDataType : respDataTypeList) {
                    // addElement appends, so each data element lands after sign, one per entry in
                    // list order.
                    Element dataEl = resultEl.addElement("data");
                    dataEl.addElement("operationId").setText(respDataType.getOperationId());
                    dataEl.addElement("operationCode").setText(respDataType.getOperationCode());
                    dataEl.addElement("operationMsg").setText(respDataType.getOperationMsg());
                    // operationNum is written in its string form via concatenation.
                    dataEl.addElement("operationNum").setText(respDataType.getOperationNum() + "");
                }
            }
            xml = document.asXML();
        } else {
            xml = toErrorXml(document, element);
        }
        return xml;
    }

    // Writes the result's code and msg, then drops one placeholder: data for connect and query, or
    // sign for operate, whose template has no data element. Page and the other elements stay.
    // requestMethod is read again here; a template without a data element also drops sign.
    private String toErrorXml(Document document, Element element) {
        String method = (String)((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest().getSession().getAttribute("requestMethod");
        // The actual code replaces the template's 1, so code 0 becomes "0"; msg comes from getMsg.
        element.selectSingleNode("result/code").setText(this.getResult().getCode() + "");
        element.selectSingleNode("result/msg").setText(this.getResult().getMsg());
        Node dataNode = element.selectSingleNode("result/data");
        if ("operate".equals(method) || dataNode == null) {
            dataNode = element.selectSingleNode("result/sign");
        }
        // Removal goes through the parent element, which owns the node in its content list.
        Element el = dataNode.getParent();
        el.remove(dataNode);
        return document.asXML();
    }
}
