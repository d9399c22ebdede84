/*
 * Obtains an interface serial number from a web service and keeps it in the shared Config. GetXLH
 * is the entry point. It returns false with the configured message when applying is switched off,
 * and returns true at once when Config already holds a serial. Otherwise it runs GenerateXml and
 * then InvokeMethod. GenerateXml leaves the request in the static reqXml, which InvokeMethod
 * sends, so the two must run in that order. Failures are reported through msg and a false return,
 * never by throwing, and all state is static and shared by every caller.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.drs.bean.Message;
import com.ralvalor.drs.util.Config;
import com.ralvalor.drs.wsclient.hn.jg.WSClient;

import java.io.StringReader;
import java.net.URLEncoder;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JKApply {
    private static final Logger log = LoggerFactory.getLogger(JKApply.class);
    public static final Config config = Config.getInstance();
    /**
     * Shared by all callers: written by GenerateXml and read by InvokeMethod; it stays null until
     * the first GenerateXml succeeds.
     */
    public static String reqXml = null;
    
    public static boolean GetXLH(Message msg) {
        //未申请则返回配置的提示信息；已有序列号直接使用，否则调用接口获取申请序列号
        if(!config.getApply()) {
            msg.setMessage(config.getMessage());
            return false;
        }
        // isNull also treats "" and the text "null" in any case as missing, so a stored "NULL"
        // still leads to a fresh request.
        if(!isNull(config.getXlh())) {    //已存在序列号
            return true;
        }
        else if(!GenerateXml(msg)) {
            return false;
        }
        else if(!InvokeMethod(msg)) {
            return false;
        }
        return true;
    }
    
    /**
     * 生成接口访问字符串，并对URL字符串的汉字进行编码
     * @return     成功返回true并保存请求报文到reqXml，失败返回false，并记录错误信息msg
     */
    public static boolean GenerateXml(Message msg) {
        try {
            StringBuilder  parmStr = new StringBuilder();
            // The inner XML document sits in a CDATA section inside ser:jkxml, so its tags travel
            // as text within the outer request.
            parmStr.append("<ser:jkxml><![CDATA[");
            parmStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            parmStr.append("<root><body>"); 
            parmStr.append("<ywbmdm>").append(config.getYwbmdm()).append("</ywbmdm>");    //业务系统唯一编码
            // Only the system name and the applicant are URL-encoded as UTF-8; the other values
            // are appended as they are. A null name or applicant fails inside encode and is
            // reported through the catch.
            parmStr.append("<ywbmmc>").append(URLEncoder.encode(config.getYwbmmc(), "UTF-8")).append("</ywbmmc>");    //业务系统唯一名称
            parmStr.append("<dyjkip>").append(config.getDyjkip()).append("</dyjkip>");    //资源调用客户端IP
            parmStr.append("<jknr>").append(config.getJknr()).append("</jknr>");    //接口内容
            parmStr.append("<gzsjq>").append(config.getGzsjq()).append("</gzsjq>");    //工作时间起
            parmStr.append("<gzsjz>").append(config.getGzsjz()).append("</gzsjz>");    //工作时间至
            parmStr.append("<jkfwl>").append(config.getJkfwl()).append("</jkfwl>");    //接口访问量
            parmStr.append("<sqr>").append(URLEncoder.encode(config.getSqr(), "UTF-8")).append("</sqr>");    //申请人
            parmStr.append("</body></root>");
            parmStr.append("]]></ser:jkxml>");
            reqXml = parmStr.toString();
            return true;
        }
        catch (Exception e) {
            msg.setMessage("错误：生成获取序列号参数失败" + e.getMessage());
            log.error("获取序列号接口组装报文失败，" + msg.getMessage());
            return false;
        }
    }

    /**
     * 调用指定WebService接口，传入相应参数，通过XML读取返回结果
     * @return             成功返回true，失败返回false，并记录错误信息msg
     */
    public static boolean InvokeMethod(Message msg) {
        WSClient client = null;
        try {
            log.debug("jwt_jk_Apply===" + reqXml);
            client = new WSClient(config.getWsdlAddress());
            // The whole reply is read as one XML string, whose root holds a head element with
            // code, msg and jkxh.
            String return_xml = client.invokeMethod("jwt_jk_Apply", reqXml);
            SAXBuilder sax = new SAXBuilder();
            //禁止DOCTYPE，防止外部实体注入
            sax.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = sax.build(new StringReader(return_xml));
            Element root = doc.getRootElement();    //返回响应报文
            Element head = root.getChild("head");    //报文头
            // A code of "0" means success: the serial from jkxh is stored in Config and
            // modifyApply is called. Any other code copies the head's msg into msg. A reply
            // without a head fails with a null dereference and ends in the catch.
            if("0".equalsIgnoreCase(head.getChildTextTrim("code"))) {    //验证返回结果
                config.setXlh(head.getChildTextTrim("jkxh"));
                config.modifyApply();
                return true;
            }
            else {
                msg.setMessage(head.getChildTextTrim("msg"));
                log.error("获取序列号接口调用返回失败," + msg.getMessage());
                return false;
            }
        }
        catch (Exception e) {
            msg.setMessage("错误：调用接口获取序列号出错:" + e.getMessage());
            log.error(msg.getMessage());
            e.printStackTrace();
            return false;
        }
        finally {
            // The client is destroyed on every path once it has been constructed, including after
            // a parse failure.
            if (client != null) {
                client.destroy();
            }
        }
    }
    
   
    public static boolean isNull(String val) {
        // Examples: null, "" and "Null" all give true, while "abc" gives false.
        if(val != null && !"".equals(val) && val.compareToIgnoreCase("null") != 0) {
            return false;
        }
        return true;
    }
}
