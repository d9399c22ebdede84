/*
 * Converts between objects and XML text with JAXB, reads one element's text with a regular
 * expression, and rewrites a Request as a CDATA block spliced into a caller-supplied wrapper. The
 * JAXB methods log errors and return null instead of throwing, while bean2xml returns an empty
 * string on any exception. bean2xml needs Request.toXml to produce a document containing a Request
 * element in the service namespace.
 */
package com.ralvalor.drs.util;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.drs.wbs.bean.Request;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.xpath.DefaultXPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlUtil {
    private static final Logger logger = LoggerFactory.getLogger(XmlUtil.class);

    /**
     * 将obj转化为xml格式的字符串
     * @param o 需要转化的对象
     * @return xml文件的字符串
     */
    public static String obj2Xml(Object o) {
        String str = null;
        StringWriter writer = new StringWriter();
        try {
            // A new context is built per call from the object's runtime class, so a null argument
            // throws a NullPointerException here, which the catches below do not handle.
            JAXBContext context = JAXBContext.newInstance(o.getClass());
            Marshaller marshal = context.createMarshaller();
            marshal.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshal.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            // JAXB_FRAGMENT false keeps the XML declaration in the output; the encoding is set
            // twice, through the constant and its literal name.
            marshal.setProperty(Marshaller.JAXB_FRAGMENT, false);
            marshal.setProperty("jaxb.encoding", "UTF-8");
            marshal.marshal(o, writer);
            str = new String(writer.getBuffer());
        } catch (PropertyException e) {
        	logger.error(e.getMessage());
        } catch (JAXBException e) {
        	logger.error(e.getMessage());
        }
        return str;
    }

    /**
     * 将xml文档转换为obj
     * @param xml
     * @param cl
     * @return 对象
     */
    public static <T> T xml2Obj(String xml, Class<T> cl) {
        T t = null;
        try {
            JAXBContext context1 = JAXBContext.newInstance(cl);
            Unmarshaller unmarshaller = context1.createUnmarshaller();
            // 禁用DTD及外部实体
            XMLInputFactory xif = XMLInputFactory.newInstance();
            // With external entities and DTDs switched off, the stream reader does not pull
            // outside content into the unmarshalled object.
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader reader = xif.createXMLStreamReader(new StringReader(xml));
            // The cast is unchecked, so a root element bound to another class fails at the
            // caller's assignment rather than here.
            t = (T) unmarshaller.unmarshal(reader);
        } catch (JAXBException e) {
        	logger.error(e.getMessage());
        } catch (XMLStreamException e) {
        	logger.error(e.getMessage());
        }
        return t;
    }
    
    /**
     * 获取单节点xml的值
     * @param xmlStr
     * @param nodeName
     * @return
     */
    public static String getValueBySingleNode(String xmlStr, String nodeName) {
    	// Only a bare tag without attributes and with text free of '<' matches. With several
    	// matches the loop keeps the last, so <a>1</a><a>2</a> yields "2", and no match yields
    	// null.
    	Pattern p = Pattern.compile("<" + nodeName + ">([^<]+)</" + nodeName + ">");
        Matcher m = p.matcher(xmlStr);
        String str = null;
        while (m.find()) {
        	str = m.group(1);
        }
        return str;
    }
    
    public static String bean2xml(Request req, String outWrapper) {
        String xml = "";
        try {
            xml = req.toXml();
            Document doc = com.ralvalor.basecode.xml.XmlHelper.getDoc(xml);
            DefaultXPath xpath = new DefaultXPath("//ns2:Request");
            xpath.setNamespaceURIs(Collections.singletonMap("ns2", "http://service.drs.ralvalor.com/"));
            // Takes the first match; an empty selection throws and ends in the catch with an empty
            // result.
            Element el = (Element) xpath.selectNodes(doc).get(0);
            
            StringBuffer sb = new StringBuffer();
            // The child elements are copied under an unqualified Request root, inside a CDATA
            // section, so the payload sits as text within the wrapper.
            sb.append("<![CDATA[").append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<Request>");
            List<Element> els = el.elements();
            if (!HelpFunction.isEmpty(els)) {
                for (Element e : els) {
                    sb.append(e.asXML());
                }
            }
            sb.append("</Request>").append("]]>");
            // Every "@@" in the wrapper is replaced, not only the first.
            outWrapper = outWrapper.replace("@@", sb.toString());
            return outWrapper;
        } catch (Exception e1) {
            logger.error(e1.getMessage(), e1);
            return "";
        }
    }

}
