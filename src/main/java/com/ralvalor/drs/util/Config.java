/*
 * Keeps one shared instance of the traffic-interface settings stored in config.xml under
 * Const.CONFIG_PATH/hn. getApply parses the file into the fields. DwrModify overwrites the fields
 * from a web-submitted array and calls modifyApply, which rebuilds the whole XML document from the
 * fields and replaces the file. No method lets an exception escape except DwrModify on a short
 * array; failures store a text in message and are reported through the return value. Nothing is
 * synchronised, so concurrent loads and edits act on the same fields.
 */
package com.ralvalor.drs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {
    private static final Logger log = LoggerFactory.getLogger(Config.class);
    /**
     * Eagerly built; the private constructor prevents other instances, so every caller reads and
     * writes the same fields.
     */
    private final static Config config = new Config();
    //配置文件路径
    private final static String filePath = Const.CONFIG_PATH + File.separator + "hn" + File.separator + "config.xml";

    //----------------------------------------------------------------------------------
    private String message;             //提示信息
    private String province;            //省份
    private String cutOut;              //是否截取车牌省份简称
    private String ywbmdm;              //接口调用业务部门代码
    private String ywbmmc;              //接口调用业务部门名称
    private String dyjkip;              //接口调用机器IP
    private String jknr;                //接口服务内容
    private String gzsjq;               //业务接口工作时间起
    private String gzsjz;               //业务接口工作时间止
    private String jkfwl;               //接口访问量额度
    private String sqr;                 //申请人
    private String xlh;                 //序列号
    private String wsdlAddress;         //wsdl查询地址

    /**
     * Only xlh gets a starting value; the other fields stay null until getApply, DwrModify or a
     * setter assigns them.
     */
    private Config() {
        this.xlh = "";
    }

    public static Config getInstance() {
        return config;
    }

    /**
     * 从配置文件中获取配置信息
     */
    public boolean getApply() {
        // Returns true only after every field is assigned. A missing file returns false with the
        // fields untouched, while a failure part way through leaves earlier fields updated and
        // later ones holding old values.
        log.debug("开始加载" + filePath + "文件初始化信息!");
        try {
            if (!new File(filePath).exists()) {
                message = "错误：交管配置文件(" + filePath + ")不存在";
                log.error(message);
                return false;
            }
            SAXBuilder saxb = new SAXBuilder();
            // 禁止解析外部实体
            saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            InputStream is = new FileInputStream(new File(filePath));
            Document doc;
            try {
                doc = saxb.build(is);
            } finally {
                // Closing in finally releases the file even when the XML is malformed; the build
                // error then reaches the outer catch.
                is.close();
            }
            Element root = doc.getRootElement();
            // getChild gives null for an absent element, so a file without province, cutout,
            // wsdladdress or dept fails here with a NullPointerException, reported as a load
            // error.
            province = root.getChild("province").getText(); //省份
            cutOut = root.getChild("cutout").getText();     //是否截取车牌省份简称，0：不截取，1：截取
            wsdlAddress = root.getChild("wsdladdress").getText();//wsdl查询地址
            Element deptEle = root.getChild("dept");
            // getChildTextTrim returns null for an absent child and trims whitespace, so a missing
            // entry under dept loads as null without failing.
            ywbmdm = deptEle.getChildTextTrim("ywbmdm");              //业务部门代码
            ywbmmc = deptEle.getChildTextTrim("ywbmmc");              //业务部门名称
            dyjkip = deptEle.getChildTextTrim("dyjkip");              //调用接口机器IP
            jknr = deptEle.getChildTextTrim("jknr");                  //申请接口内容
            gzsjq = deptEle.getChildTextTrim("gzsjq");                //接口工作时间起
            gzsjz = deptEle.getChildTextTrim("gzsjz");                //接口工作时间止
            jkfwl = deptEle.getChildTextTrim("jkfwl");                //接口访问量
            sqr = deptEle.getChildTextTrim("sqr");                    //申请人
            // xlh sits under the root, not under dept, which is where modifyApply writes it.
            xlh = root.getChildTextTrim("xlh");                       //序列号
            log.debug("初始化信息完毕!");
            return true;
        } catch (Exception e) {
            message = "错误：获取交管配置文件(" + filePath + ")信息获出错" + e.getMessage();
            log.error(message);
            return false;
        }
    }


    /**
     * 修改交管配置文件信息
     */
    public boolean modifyApply() {
        // Writes whatever the fields currently hold, so call getApply or DwrModify first to avoid
        // writing unset values.
        log.debug("进入Config-->modifyApply()方法修改配置文件");
        XMLOutputter xmloutput = new XMLOutputter();
        Format format = Format.getCompactFormat();
        Document doc = null;
        Element element = null;
        File file = null;
        OutputStream os = null;
        try {
            file = new File(filePath);
            // Opening the stream truncates config.xml before the document is built, so the file is
            // rewritten from scratch every time.
            os = new FileOutputStream(file);
            doc = new Document();
            // This build order fixes the file layout: cutout, province, wsdladdress, then dept
            // with its eight children, then xlh. getApply looks elements up by name, so the order
            // does not matter for reading.
            doc.setRootElement(new Element("root"));
            element = doc.getRootElement();
            // desc attributes only carry help text for people editing the file; getApply never
            // reads attributes.
            element.setAttribute(new Attribute("desc", "湖南交管配置信息"));
            element.addContent(new Element("cutout").setAttribute("desc", "是否截取车牌省份简称，1、截取；0、不截取"));
            element.getChild("cutout").setText(cutOut);
            element.addContent(new Element("province").setAttribute("desc", "此处配置所在省份的简称"));
            element.getChild("province").setText(province);
            element.addContent(new Element("wsdladdress").setAttribute("desc", "此处配置访问的接口地址"));
            element.getChild("wsdladdress").setText(wsdlAddress);
            element.addContent(new Element("dept").setAttribute("desc", "单位基本信息"));
            //业务部门代码
            element.getChild("dept").addContent(new Element("ywbmdm").setAttribute
                    ("desc", "业务部门代码(如  430100000000)"));
            element.getChild("dept").getChild("ywbmdm").setText(ywbmdm);
            //业务部门名称
            element.getChild("dept").addContent(new Element("ywbmmc").setAttribute
                    ("desc", "业务部门名称中文UTF-8编码"));
            element.getChild("dept").getChild("ywbmmc").setText(ywbmmc);
            //接口机器ip
            element.getChild("dept").addContent(new Element("dyjkip").setAttribute
                    ("desc", "调用接口机器IP"));
            element.getChild("dept").getChild("dyjkip").setText(dyjkip);
            //接口内容
            element.getChild("dept").addContent(new Element("jknr").setAttribute
                    ("desc", "申请接口类型内容(如 00Q01,00Q02,00Q03,…)多个值用半角豆号分隔"));
            element.getChild("dept").getChild("jknr").setText(jknr);
            //接口工作起时间
            element.getChild("dept").addContent(new Element("gzsjq").setAttribute
                    ("desc", "接口工作时间起（如 00:00:00）"));
            element.getChild("dept").getChild("gzsjq").setText(gzsjq);
            //接口工作止时间
            element.getChild("dept").addContent(new Element("gzsjz").setAttribute
                    ("desc", "接口工作时间止（如 23:59:59）"));
            element.getChild("dept").getChild("gzsjz").setText(gzsjz);
            //接口访问量
            element.getChild("dept").addContent(new Element("jkfwl").setAttribute
                    ("desc", "接口日访问量（如00Q01[10000],00Q03[20000],…）[]内表示访问量"));
            element.getChild("dept").getChild("jkfwl").setText(jkfwl);
            //申请人
            element.getChild("dept").addContent(new Element("sqr").setAttribute
                    ("desc", "接口申请人中文UTF-8编码"));
            element.getChild("dept").getChild("sqr").setText(sqr);
            //序列号
            element.addContent(new Element("xlh").setAttribute
                    ("desc", "接口序列号"));
            element.getChild("xlh").setText(xlh);


            // The encoding is set before output so the XML declaration and the written bytes
            // agree, which keeps the Chinese desc texts readable when getApply parses them.
            format.setEncoding("UTF-8");
            format.setIndent("    ");
            xmloutput.setFormat(format);
            xmloutput.output(doc, os);
            return true;
        } catch (Exception e) {
            message = "错误：修改交管配置文件(" + filePath + ")信息出错," + e.getMessage();
            log.error(message);
            return false;
        } finally {
            try {
                if (os != null) {
                    // Runs even after a failed write; an error here is only logged and cannot
                    // change the value already returned.
                    os.flush();
                    os.close();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * web 页面提交初始化参数，修改交管配置文件方法
     */
    public String DwrModify(String[] param) {
        // param needs at least 11 entries in this fixed order. For example, a 10-entry array
        // assigns fields 0 to 9 and then throws ArrayIndexOutOfBoundsException at param[10]; that
        // exception is not caught, and the ten changed fields stay in memory without the file
        // being written.
        log.debug("进入Config-->DwrModify方法!");
        this.cutOut = param[0];         //是否截取车牌省份简称
        this.province = param[1];       //省份简称
        this.wsdlAddress = param[2];    //wsdl查询地址
        this.ywbmdm = param[3];         //业务部门编码
        this.ywbmmc = param[4];         //业务部门名称
        this.dyjkip = param[5];         //调用接口机器IP
        this.jknr = param[6];           //接口内容
        this.gzsjq = param[7];          //工作时间起
        this.gzsjz = param[8];          //工作时间止
        this.jkfwl = param[9];          //接口访问量
        this.sqr = param[10];           //申请人中文名称
        // The serial number is always reset, so a value loaded by getApply is written back as
        // empty.
        this.xlh = "";
        // On failure the caller receives the error text that modifyApply stored in message.
        if (!modifyApply()) {
            return message;
        }
        return "修改成功!";
    }

    //---------------------------------------getter and setter -----------------------------
    public String getMessage() {
        // Holds the latest error text; successful calls never clear it, so it can be stale after a
        // later success.
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCutOut() {
        return cutOut;
    }

    public void setCutOut(String cutOut) {
        this.cutOut = cutOut;
    }

    public String getYwbmdm() {
        return ywbmdm;
    }

    public void setYwbmdm(String ywbmdm) {
        this.ywbmdm = ywbmdm;
    }

    public String getYwbmmc() {
        return ywbmmc;
    }

    public void setYwbmmc(String ywbmmc) {
        this.ywbmmc = ywbmmc;
    }

    public String getDyjkip() {
        return dyjkip;
    }

    public void setDyjkip(String dyjkip) {
        this.dyjkip = dyjkip;
    }

    public String getJknr() {
        return jknr;
    }

    public void setJknr(String jknr) {
        this.jknr = jknr;
    }

    public String getGzsjq() {
        return gzsjq;
    }

    public void setGzsjq(String gzsjq) {
        this.gzsjq = gzsjq;
    }

    public String getGzsjz() {
        return gzsjz;
    }

    public void setGzsjz(String gzsjz) {
        this.gzsjz = gzsjz;
    }

    public String getJkfwl() {
        return jkfwl;
    }

    public void setJkfwl(String jkfwl) {
        this.jkfwl = jkfwl;
    }

    public String getSqr() {
        return sqr;
    }

    public void setSqr(String sqr) {
        this.sqr = sqr;
    }

    public String getXlh() {
        return xlh;
    }

    public void setXlh(String xlh) {
        this.xlh = xlh;
    }

    public String getWsdlAddress() {
        return wsdlAddress;
    }

    public void setWsdlAddress(String wsdlAddress) {
        this.wsdlAddress = wsdlAddress;
    }

    public static String getFilepath() {
        // Static so the path is available without going through the instance.
        return filePath;
    }
}
