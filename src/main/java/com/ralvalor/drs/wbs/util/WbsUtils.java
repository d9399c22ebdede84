/*
 * Converts between JAXB beans and SOAP envelope strings, builds fixed SOAP error envelopes from a
 * code and a message, and maps flat one-level XML fragments to and from string-keyed maps.
 * beanToXml and xmlToBean are the SOAP pair: the first marshals a bean into a SOAP body and
 * serializes it as UTF-8, and the second parses an envelope and unmarshals its single body
 * element. The error builders feed the fault interceptor, and the map helpers handle
 * element-per-key XML without nesting or attributes.
 */
package com.ralvalor.drs.wbs.util;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.api.handler.OutWarpper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.w3c.dom.Document;

public class WbsUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(WbsUtils.class);

    /**
     * 将对象转换为xml
     *
     * @param bean 对象
     * @return xml字符串
     */
    public static String beanToXml(Object bean) throws Exception {
        // 添加计时
        StopWatch stopWatch = new StopWatch();
        // The info logging below reads the traceId attribute from the current request's session,
        // so with info enabled this must run on a thread bound to a servlet request.
        stopWatch.start();
        // 返回数据写到 XML Document 中去
        Document requestDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Marshaller marshaller = JAXBContext.newInstance(bean.getClass()).createMarshaller();
        // Marshalling into a DOM Document rather than a string lets the result be inserted
        // directly as the SOAP body content.
        marshaller.marshal(bean, requestDocument);
        SOAPMessage requestSOAPMessage = MessageFactory.newInstance().createMessage();
        // 添加 Body
        SOAPBody soapBody = requestSOAPMessage.getSOAPBody();
        soapBody.addDocument(requestDocument);
        // 设置命名空间前缀
        SOAPEnvelope soapEnvelope = requestSOAPMessage.getSOAPPart().getEnvelope();
        // The envelope is given the soap prefix and xsi and xsd declarations, and its header is
        // then removed, so the output holds only soap:Envelope and soap:Body.
        soapEnvelope.removeNamespaceDeclaration("env");
        soapEnvelope.addNamespaceDeclaration("soap", "http://schemas.xmlsoap.org/soap/envelope/");
        soapEnvelope.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        soapEnvelope.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
        soapEnvelope.setPrefix("soap");
        // 删除 Header
        soapEnvelope.removeChild(soapEnvelope.getHeader());
        soapBody.setPrefix("soap");
        // The first logged figure is the total so far, which at this point covers only the
        // building phase.
        stopWatch.stop();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("{}WbsUtils.beanToXml封装数据耗时,{}毫秒", ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest().getSession().getAttribute("traceId"), stopWatch.getTotalTimeMillis());
        }
        // The same StopWatch is started again; the second figure is its last task alone.
        stopWatch.start();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestSOAPMessage.writeTo(bos);
        String result = new String(bos.toByteArray(), "utf-8");
        stopWatch.stop();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("{}WbsUtils.beanToXml将数据写流耗时,{}毫秒", ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest().getSession().getAttribute("traceId"), stopWatch.getLastTaskTimeMillis());
        }
        return result;
    }

    /**
     * xml转换为bean
     *
     * @param xml 回应的XML字符串
     * @param clz Response.class 泛型类型
     * @return clz 对象
     */
    public static <T> T xmlToBean(String xml, Class<T> clz) throws Exception {
        InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        return xmlToBean(inputStream, clz);
    }

    public static <T> T xmlToBean(InputStream inputStream, Class<T> clz) throws Exception {
        SOAPMessage responseSOAPMessage = MessageFactory.newInstance().createMessage(null, inputStream);
        Unmarshaller unmarshaller = JAXBContext.newInstance(clz).createUnmarshaller();
        // extractContentAsDocument requires the body to hold exactly one element; unmarshalling by
        // declared type binds that element to clz whatever the element is named.
        JAXBElement<T> jaxbElement = unmarshaller.unmarshal(responseSOAPMessage.getSOAPBody().extractContentAsDocument(), clz);
        T response = jaxbElement.getValue();
        return response;
    }

    public static String createError(int code, String msg) {
        // The envelope is assembled by concatenation, so code and msg appear verbatim inside the
        // code and message elements.
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body><ns2:Response xmlns:ns2=\"http://service.drs.ralvalor.com/\"><error><code>" + code + "</code><message>" + msg + "</message></error></ns2:Response></soap:Body></soap:Envelope>";
    }

    public static String createError(OutWarpper warpper) {
        return createError(warpper.getCode(), warpper.getMessage());
    }

    /**
     * Map转xml字符串 <br>
     *
     * @Title: map2XmlStr
     * @Description: 该方法适用于一层xml结构所对应的map集合，特定标签下没有子标签以及属性
     * @return String
     */
    public static String map2XmlStr(Map<String, Object> map) {
        StringBuffer sb = new StringBuffer();
        // When HelpFunction.isEmpty reports the map empty, the result is an empty string.
        // Otherwise each entry becomes one element, in the map's iteration order, with the key
        // used verbatim as the tag name. For example, {a=1, b=null} gives <a>1</a><b></b>.
        if (!HelpFunction.isEmpty(map)) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                sb.append("<").append(entry.getKey()).append(">");
                sb.append(entry.getValue() == null ? "" : escapeXml(String.valueOf(entry.getValue())));
                sb.append("</").append(entry.getKey()).append(">");
            }
        }
        return sb.toString();
    }

    private static String escapeXml(String text) {
        // Ampersands are replaced first so that the entities added for < and > are not escaped a
        // second time; for example, a<b&c becomes a&lt;b&amp;c. Quotes are left unchanged.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * xml转map
     *
     * @Title: xmlStr2Map
     * @Description: 该方法适用于一层xml结构所对应的map集合，特定标签下没有子标签以及属性
     * @return Map<String,Object>
     */
    public static Map<String, Object> xmlStr2Map(String xml) {
        Map<String, Object> map = new HashMap<>();
        if (!HelpFunction.isEmpty(xml)) {
            // 构造成标准xml格式
            xml = "<root>" + xml + "</root>";
            org.dom4j.Document doc = XmlHelper.getDoc(xml);
            Element rootEl = doc.getRootElement();
            List<Element> els = rootEl.elements();
            if (!HelpFunction.isEmpty(els)) {
                for (Element el : els) {
                    // Each direct child maps its name to its trimmed text, and a repeated name
                    // keeps its last value. For example, <a> 1 </a><b>2</b> gives {a=1, b=2}.
                    map.put(el.getName(), el.getTextTrim());
                }

            }
        }
        return map;
    }
}
