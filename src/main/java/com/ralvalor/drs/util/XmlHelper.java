package com.ralvalor.drs.util;

import org.dom4j.Document;

/**
 * XML 文件读写，委托 {@link com.ralvalor.basecode.xml.XmlHelper}（同一功能，这里只保留 drs.util 包下调用方使用的名称）。
 */
public class XmlHelper {

    private XmlHelper() {
    }

    /**
     * 读取 XML 文件
     * @see com.ralvalor.basecode.xml.XmlHelper#getDocAsFilePath(String)
     */
    public static Document getDocAsFilePath(String filePath) {
        return com.ralvalor.basecode.xml.XmlHelper.getDocAsFilePath(filePath);
    }

    /**
     * 写回 XML 文件
     * @return 是否写入成功
     * @see com.ralvalor.basecode.xml.XmlHelper#writerDoc(String, Document)
     */
    public static boolean writerDoc(String filePath, Document doc) {
        return com.ralvalor.basecode.xml.XmlHelper.writerDoc(filePath, doc);
    }
}
