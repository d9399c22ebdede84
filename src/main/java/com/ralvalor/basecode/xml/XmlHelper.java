package com.ralvalor.basecode.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * dom4j 文档的读、取值、写出。
 * 读取失败时各方法返回 null(记录日志),不向外抛出解析异常,调用方以 null 判断。
 */
public class XmlHelper {

	private static final Logger log = LoggerFactory.getLogger(XmlHelper.class);

	private static final String DEFAULT_ENCODING = "UTF-8";

	private XmlHelper() {
	}

	/**
	 * 把 XML 文本解析为文档
	 * @param xml XML 文本
	 * @return 文档;文本为空或不是合法 XML 时为 null
	 */
	public static Document getDoc(String xml) {
		if (xml == null || xml.trim().length() == 0) {
			log.warn("XML 文本为空");
			return null;
		}
		try {
			SAXReader reader = new SAXReader();
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			return reader.read(new StringReader(xml));
		} catch (DocumentException e) {
			log.error("解析 XML 文本失败：" + e.getMessage());
			return null;
		}
	}

	/**
	 * 读取 XML 文件
	 * @param filePath 文件路径
	 * @return 文档;文件不存在或格式错误时为 null
	 */
	public static Document getDocAsFilePath(String filePath) {
		return getDocAsFilePath(filePath, null);
	}

	/**
	 * 读取 XML 文件,外部实体(DTD)由 resolver 解析
	 * @param filePath 文件路径
	 * @param resolver 实体解析器,可为 null
	 * @return 文档;文件不存在或格式错误时为 null
	 */
	public static Document getDocAsFilePath(String filePath, EntityResolver resolver) {
		if (filePath == null) {
			log.warn("XML 文件路径为空");
			return null;
		}
		File file = new File(filePath);
		if (!file.isFile()) {
			log.error("XML 文件【" + filePath + "】不存在");
			return null;
		}
		try {
			SAXReader reader = new SAXReader();
			if (resolver != null) {
				reader.setEntityResolver(resolver);
			}
			return reader.read(file);
		} catch (DocumentException e) {
			log.error("读取 XML 文件【" + filePath + "】失败：" + e.getMessage());
			return null;
		}
	}

	/**
	 * 按 XPath 取节点文本
	 * @param doc 文档,可为 null
	 * @param xpath 节点路径,如 "/root/jkxh"
	 * @param defValue 文档为 null、节点不存在时返回的值
	 * @return 去掉首尾空白的节点文本
	 */
	public static String getValue(Document doc, String xpath, String defValue) {
		if (doc == null || xpath == null) {
			return defValue;
		}
		Node node = doc.selectSingleNode(xpath);
		if (node == null) {
			return defValue;
		}
		String text = node.getText();
		return text == null ? defValue : text.trim();
	}

	/**
	 * 按 XPath 取节点文本并转为整数
	 * @param doc 文档,可为 null
	 * @param xpath 节点路径,如 "/root/use_dict_cache"
	 * @param defValue 节点不存在、为空或不是整数时返回的值
	 */
	public static int getValue(Document doc, String xpath, int defValue) {
		String value = getValue(doc, xpath, (String) null);
		if (value == null || value.length() == 0) {
			return defValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			log.warn("节点【" + xpath + "】的值【" + value + "】不是整数，取默认值" + defValue);
			return defValue;
		}
	}

	/**
	 * 生成内容为 CDATA 的元素文本,例如 getCDATAElement("QRequest", "&lt;a/&gt;") 得到
	 * {@code <QRequest><![CDATA[<a/>]]></QRequest>}。内容中的 "]]>" 被拆成两段 CDATA,保证结果合法。
	 * @param name 元素名
	 * @param content 元素内容,null 按空串处理
	 */
	public static String getCDATAElement(String name, String content) {
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(name).append('>');
		sb.append("<![CDATA[");
		if (content != null) {
			sb.append(content.replace("]]>", "]]]]><![CDATA[>"));
		}
		sb.append("]]>");
		sb.append("</").append(name).append('>');
		return sb.toString();
	}

	/**
	 * 把文档写入文件(缩进格式,编码取文档声明的编码,没有时用 UTF-8)
	 * @param filePath 目标文件
	 * @param doc 文档
	 * @return 写入成功为 true
	 */
	public static boolean writerDoc(String filePath, Document doc) {
		if (filePath == null || doc == null) {
			log.warn("写 XML 文件时路径或文档为空");
			return false;
		}
		OutputFormat format = OutputFormat.createPrettyPrint();
		String encoding = doc.getXMLEncoding();
		format.setEncoding(encoding == null ? DEFAULT_ENCODING : encoding);
		OutputStream out = null;
		XMLWriter writer = null;
		try {
			out = new FileOutputStream(filePath);
			writer = new XMLWriter(out, format);
			writer.write(doc);
			writer.flush();
			return true;
		} catch (IOException e) {
			log.error("写 XML 文件【" + filePath + "】失败：" + e.getMessage());
			return false;
		} finally {
			try {
				if (writer != null) {
					writer.close();
				} else if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				log.error(e.getMessage());
			}
		}
	}
}
