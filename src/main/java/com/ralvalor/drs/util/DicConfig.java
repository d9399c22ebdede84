/*
 * Reads the dictionary settings file hn/DicConfig.xml under Const.CONFIG_PATH and answers two
 * kinds of query for each of its three sections, commonlbsm, illegallbsm and xzqhlbsm. The list
 * methods collect the trimmed text of every child of a section into lbsms. The default methods
 * look for the child whose text matches a given code, ignoring case, and store its xtlb and dmlb
 * attributes as "xtlb#dmlb" in defaultValue. Every method rereads and reparses the file and
 * returns true or false, leaving its result in the public fields. Callers check the return value
 * first, then read lbsms, defaultValue or message from the same instance.
 */
package com.ralvalor.drs.util;

import com.ralvalor.basecode.util.HelpFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Results of one call replace those of the previous call on the same instance, and nothing is
 * cached between calls.
 */
public class DicConfig {
    private static final Logger log = LoggerFactory.getLogger(DicConfig.class);

    /**
     * The list methods fill it with one trimmed text value per child element, in document order.
     * The default methods replace it with an array of the same length whose slots stay null.
     */
    public String[] lbsms = null;

    /**
     * Set only on failure paths that build a message. The missing-file branch logs without setting
     * it, so a false return may leave the text from an earlier call.
     */
    public String message;

    /**
     * Holds "xtlb#dmlb" of the matched child after a successful default lookup, and is reset to
     * null at the start of each default lookup.
     */
    public String defaultValue;

    /**
     * Built once when the class loads: CONFIG_PATH, then hn, then DicConfig.xml, joined with the
     * platform separator.
     */
    private static final String filePath = Const.CONFIG_PATH + File.separator
            + "hn" + File.separator + "DicConfig.xml";

    // 获得交管公用字典编码列表(多个值)
    public boolean getCommonLbsm() {
        // Any exception in reading, parsing or walking the file ends in the catch below and yields
        // false.
        try {
            File file = new File(filePath);

            // A missing file returns false before any field is touched, so lbsms keeps its
            // previous contents.
            if (!file.exists()) {
                log.error("错误：交管字典配置文件(" + filePath + ")不存在");
                return false;
            }

            // Turning off external general and parameter entities stops the parser from pulling
            // entity text from outside the file.
            SAXBuilder saxb = new SAXBuilder();
            saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            InputStream is = new FileInputStream(file);
            Document doc;
            // The finally closes the stream whether or not parsing succeeds, and a parse error
            // still reaches the outer catch.
            try {
                doc = saxb.build(is);
            } finally {
                is.close();
            }
            // 获得根目录下的commonlbsm 节点
            Element commonCodeEle = doc.getRootElement().getChild("commonlbsm");
            // If the root has no commonlbsm child, getChild returns null and this line throws
            // NullPointerException, which the catch turns into a false return.
            List<Element> codeEles = commonCodeEle.getChildren();
            // 初始化lbsms
            this.lbsms = new String[codeEles.size()];
            Element codeEle = null;
            // Copies each child's text with surrounding whitespace removed; for example, a child
            // holding " ab " is stored as "ab".
            for (int i = 0; i < this.lbsms.length; i++) {
                codeEle = codeEles.get(i);
                this.lbsms[i] = codeEle.getTextTrim();
            }

            // A section that is present but has no children gives a zero-length array, which
            // counts as a failure.
            if (lbsms == null || lbsms.length < 1) {
                message = "错误:获取交管公用代码字典配置错误,公用代码配置项为空!";
                log.error(message);
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The text joins a fixed prefix with the exception message, which may itself be null
            // for some exceptions.
            message = "错误:获取交管公用代码字典配置错误," + e.getMessage();
            log.error(message);
            return false;
        }
    }

    // 获得交管公用字典编码指定默认值(单个值)
    public boolean getCommonLbsmDefault(String defaultlbsm) {
        // Reads the same commonlbsm section but stops at the first child whose trimmed text equals
        // defaultlbsm, ignoring case. For a child <x xtlb="A1" dmlb="B2"> ab </x> and defaultlbsm
        // "AB", defaultValue becomes "A1#B2".
        try {
            File file = new File(filePath);

            if (!file.exists()) {
                log.error("错误：交管字典配置文件(" + filePath + ")不存在");
                return false;
            }

            SAXBuilder saxb = new SAXBuilder();
            saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            InputStream is = new FileInputStream(file);
            Document doc;
            try {
                doc = saxb.build(is);
            } finally {
                is.close();
            }
            // 获得根目录下的commonlbsm 节点
            Element commonCodeEle = doc.getRootElement().getChild("commonlbsm");
            List<Element> codeEles = commonCodeEle.getChildren();
            // 初始化lbsms
            this.lbsms = new String[codeEles.size()];
            Element codeEle = null;
            // Reset first so that a value left by an earlier lookup cannot be mistaken for a match
            // now.
            this.defaultValue = null;
            for (int i = 0; i < this.lbsms.length; i++) {
                codeEle = codeEles.get(i);
                // A null defaultlbsm throws NullPointerException here, which the catch reports as
                // a failure. An absent attribute is concatenated as the text "null".
                if (defaultlbsm.equalsIgnoreCase(codeEle.getTextTrim())) {
                    this.defaultValue = codeEle.getAttributeValue("xtlb") + "#"
                            + codeEle.getAttributeValue("dmlb");
                    // Later children with the same text are never examined.
                    break;
                }
            }

            // Reached with defaultValue still null when no child text matched.
            if (HelpFunction.isEmpty(this.defaultValue)) {
                message = "错误:交管公用字典(" + defaultlbsm + "默认值系统类别，代码类别没有配置)!";
                log.error(message);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message = "错误:交管公用字典(" + defaultlbsm + "默认值系统类别，代码类别失败)，"
                    + e.getMessage();
            log.error(message);
            return false;
        }
    }

    // 获得交管违法信息字典编码列表
    public boolean getIllegalLbsm() {
        // Same steps as getCommonLbsm, applied to the illegallbsm section.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                log.error("错误：交管字典配置文件(" + filePath + ")不存在");
                return false;
            }

            SAXBuilder saxb = new SAXBuilder();
            saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            InputStream is = new FileInputStream(file);
            Document doc;
            try {
                doc = saxb.build(is);
            } finally {
                is.close();
            }
            // 获得根目录下的illegallbsm 节点
            Element illegallbsm = doc.getRootElement().getChild("illegallbsm");
            // A missing illegallbsm section makes this line throw NullPointerException, which the
            // catch handles.
            List<Element> illegalEles = illegallbsm.getChildren();
            // 初始化lbsms
            this.lbsms = new String[illegalEles.size()];
            Element lbsmEle = null;
            for (int i = 0; i < this.lbsms.length; i++) {
                lbsmEle = illegalEles.get(i);
                this.lbsms[i] = lbsmEle.getTextTrim();
            }

            if (lbsms == null || lbsms.length < 1) {
                message = "错误:获取交管违法信息字典配置错误,违法信息类别描述为空!";
                log.error(message);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message = "错误:获取交管违法信息字典配置错误," + e.getMessage();
            log.error(message);
            return false;
        }
    }

    // 获得交管违法信息字典编码指定默认值
    public boolean getIllegalLbsmDefault(String defaultlbsm) {
        // Same lookup as getCommonLbsmDefault over the illegallbsm section. The first
        // case-insensitive match fixes defaultValue.
        try {
            File file = new File(filePath);

            if (!file.exists()) {
                log.error("错误：交管公用字典配置文件(" + filePath + ")不存在");
                return false;
            }

            SAXBuilder saxb = new SAXBuilder();
            saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            InputStream is = new FileInputStream(file);
            Document doc;
            try {
                doc = saxb.build(is);
            } finally {
                is.close();
            }
            // 获得根目录下的illegallbsm 节点
            Element illegallbsm = doc.getRootElement().getChild("illegallbsm");
            List<Element> illegalEles = illegallbsm.getChildren();
            // 初始化lbsms
            this.lbsms = new String[illegalEles.size()];
            Element lbsmEle = null;
            this.defaultValue = null;
            for (int i = 0; i < this.lbsms.length; i++) {
                lbsmEle = illegalEles.get(i);
                if (defaultlbsm.equalsIgnoreCase(lbsmEle.getTextTrim())) {
                    this.defaultValue = lbsmEle.getAttributeValue("xtlb") + "#"
                            + lbsmEle.getAttributeValue("dmlb");
                    break;
                }
            }

            if (HelpFunction.isEmpty(this.defaultValue)) {
                message = "错误:交管违法信息字典(" + defaultlbsm + "默认值系统类别，代码类别没有配置)!";
                log.error(message);
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message = "错误:获取交管违法信息字典(" + defaultlbsm
                    + ")默认值系统类别，代码类别失败," + e.getMessage();
            log.error(message);
            return false;
        }
    }

    // 获得交管行政区划代码配置列表
    public boolean getXzqhLbsm() {
        // Same steps as getCommonLbsm, applied to the xzqhlbsm section.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                log.error("错误：交管字典配置文件(" + filePath + ")不存在");
                return false;
            }

            SAXBuilder saxb = new SAXBuilder();
            saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            InputStream is = new FileInputStream(file);
            Document doc;
            try {
                doc = saxb.build(is);
            } finally {
                is.close();
            }
            // 获得根目录下的xzqhlbsm 节点
            Element xzqhlbsm = doc.getRootElement().getChild("xzqhlbsm");
            List<Element> xzqhEles = xzqhlbsm.getChildren();
            // 初始化lbsms
            this.lbsms = new String[xzqhEles.size()];
            Element lbsmEle = null;
            for (int i = 0; i < this.lbsms.length; i++) {
                lbsmEle = xzqhEles.get(i);
                this.lbsms[i] = lbsmEle.getTextTrim();
            }

            if (lbsms == null || lbsms.length < 1) {
                message = "错误:获取交管行政区划代码配置错误,行政区划类别描述为空!";
                log.error(message);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message = "错误:获取交管行政区划代码配置错误," + e.getMessage();
            log.error(message);
            return false;
        }
    }

    // 获得交管行政区划代码配置默认值
    public boolean getXzqhLbsmDefault(String defaultlbsm) {
        // Same lookup as getCommonLbsmDefault over the xzqhlbsm section, producing "xtlb#dmlb"
        // from the first matching child.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                log.error("错误：交管字典配置文件(" + filePath + ")不存在");
                return false;
            }

            SAXBuilder saxb = new SAXBuilder();
            saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            InputStream is = new FileInputStream(file);
            Document doc;
            try {
                doc = saxb.build(is);
            } finally {
                is.close();
            }
            // 获得根目录下的xzqhlbsm 节点
            Element xzqhlbsm = doc.getRootElement().getChild("xzqhlbsm");
            List<Element> xzqhEles = xzqhlbsm.getChildren();
            // 初始化lbsms
            this.lbsms = new String[xzqhEles.size()];
            Element lbsmEle = null;
            this.defaultValue = null;
            for (int i = 0; i < this.lbsms.length; i++) {
                lbsmEle = xzqhEles.get(i);
                if (defaultlbsm.equalsIgnoreCase(lbsmEle.getTextTrim())) {
                    this.defaultValue = lbsmEle.getAttributeValue("xtlb") + "#"
                            + lbsmEle.getAttributeValue("dmlb");
                    break;
                }
            }
            // False when no child of xzqhlbsm matched defaultlbsm.
            if (HelpFunction.isEmpty(this.defaultValue)) {
                message = "错误:交管本地行政区划信息字典(" + defaultlbsm
                        + ")默认值系统类别，代码类别没有配置)!";
                log.error(message);
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message = "错误:获取交管本地行政区划信息字典(" + defaultlbsm
                    + ")默认值系统类别，代码类别失败," + e.getMessage();
            log.error(message);
            return false;
        }
    }
}
