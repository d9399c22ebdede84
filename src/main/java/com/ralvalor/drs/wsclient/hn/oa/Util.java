/*
 * Pulls named field values out of collection XML. valueOfEleName parses the text once. For each
 * requested name it searches depth-first from the root with findElement, ignoring case, and
 * converts the match with valueOf. Keys keep the request order, and the class is a static helper
 * that cannot be instantiated.
 */
package com.ralvalor.drs.wsclient.hn.oa;

import com.ralvalor.basecode.xml.XmlHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * OA 接口报文工具。
 */
public final class Util {

    private static final String COLUMN_PREFIX = "c_";

    private Util() {
    }

    /**
     * 从采集报文(IDU XML)中取出指定字段的值。
     * <p>
     * 字段按元素名查找(整篇文档中第一个同名元素, 不区分大小写), 找不到的字段不放入结果。
     * 结果的键为去掉 "c_" 前缀后的字段名(如 c_flowid → flowid), 顺序同 eleNames。
     * 元素含子元素时(如 c_fujian 下带附件 XML), 值为其子元素的 XML 文本; 否则为去掉首尾空白的文本。
     *
     * @param xml 采集报文
     * @param eleNames 字段名(元素名)列表
     * @return 字段名(去前缀) → 值
     * @throws IllegalArgumentException 报文为空或不是合法 XML
     */
    public static Map<String, String> valueOfEleName(String xml, List<String> eleNames) {
        Map<String, String> name2Value = new LinkedHashMap<String, String>();
        Document doc = XmlHelper.getDoc(xml);
        if (null == doc) {
            throw new IllegalArgumentException("采集报文为空或格式无效");
        }
        // A null name list gives an empty map, but only after the XML has parsed.
        if (null == eleNames) {
            return name2Value;
        }
        Element root = doc.getRootElement();
        for (String name : eleNames) {
            Element ele = findElement(root, name);
            if (null == ele) {
                continue;
            }
            // Example: C_FlowId lower-cases to c_flowid, so the key is FlowId, keeping the case
            // after the prefix. When two names reduce to one key, the later value wins and keeps
            // the first position.
            String key = name.toLowerCase().startsWith(COLUMN_PREFIX) ? name.substring(COLUMN_PREFIX.length()) : name;
            name2Value.put(key, valueOf(ele));
        }
        return name2Value;
    }

    /**
     * 按文档顺序深度优先查找第一个名为 name 的元素(不区分大小写)
     */
    @SuppressWarnings("unchecked")
    private static Element findElement(Element parent, String name) {
        // The root itself can match, so asking for the root's own name returns the root.
        if (parent.getName().equalsIgnoreCase(name)) {
            return parent;
        }
        for (Iterator<Element> it = parent.elementIterator(); it.hasNext();) {
            Element found = findElement(it.next(), name);
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static String valueOf(Element ele) {
        List<Element> children = ele.elements();
        if (children.isEmpty()) {
            return ele.getTextTrim();
        }
        // Child elements are written back as XML and joined; any text the parent holds between its
        // children is dropped.
        StringBuilder sb = new StringBuilder();
        for (Element child : children) {
            sb.append(child.asXML());
        }
        return sb.toString();
    }
}
