/*
 * Sends one record from the work sheet to a remote write service and fails the sheet when the
 * service reports an error. process runs OrganizeSql on the sheet first, then doOperate goes
 * through four steps in order: read the interface ID from the outside table's owner, build the
 * request from the first row of the matching table, call the service at the data source URL, and
 * check the reply's code. The interface fields and Sqlrow are instance state, set by one step and
 * read by later ones. Because of that, initAccessStr must run before generateXML.
 */
package com.ralvalor.drs.business.hn.jg;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.bean.Message;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.impl.Column;
import com.ralvalor.drs.service.impl.Table;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.hn.jg.WSClient;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A workflow step for the violation, force and surveil write interfaces; the request element is
 * chosen by interface ID.
 */
public class ZhptWrite implements WorkFlow {
    
    private final static Logger log = LoggerFactory.getLogger(ZhptWrite.class);
    private String xtlb;
    private String jkxlh;
    private String jkid;
    /**
     * Outcome flag set by analysizeReult: "1" after a reply with code 0, "0" after any other code.
     */
    public String Sqlrow = "0";
    public String SqlText = "";
    /**
     * Passed to JKApply.GetXLH, which puts its failure text here when it returns false.
     */
    private Message message = new Message();
    private String err = "";
    
    /**
     * Interface IDs are compared case-insensitively; two of them (04C54 and 04C56) map to the same
     * "violation" element.
     */
    private final String VIOLATION_JKID = "04C54";
    private final String FORCE_JKID = "04C55";
    private final String SURVEIL_JKID = "04C53";
    private final String SURVEIL_VIOLATION_JKID = "04C56";
    
    /**
     * OrganizeSql runs on the sheet before doOperate, so the table rows are in place before the
     * request is built.
     */
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("进入ZhptWrite--->process方法，开始处理业务!");
        new OrganizeSql().process(sheet);
        
        doOperate(sheet);
        log.debug("退出ZhptWrite--->process方法，结束处理业务!");
    }
    
    /**
     * The data source URL is looked up by the current outside table's outdsId; "0||ok" is set only
     * if every earlier step returns without throwing.
     */
    public void doOperate(WorkSheet sheet) throws ServiceException{
        log.debug("进入ZhptWrite-->doOperate方法");
        
        initAccessStr(sheet.getCurrOutTable());
        
        String requestXml = generateXML(sheet);
        
        String returnXml = invokeWS(requestXml, DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId()).getUrl());
        
        analysizeReult(returnXml);
        
        sheet.setReturnResult("0||ok");
        
    }
    
    /**
     * 初始化基本配置信息
     * @param outsideTable
     */
    public void initAccessStr(OutsideTable outsideTable) throws ServiceException {
        log.debug("进入ZhptWrite-->initAccessStr方法");
        
        // The owner field carries the interface ID; an empty owner stops the step before any
        // request is built.
        if(HelpFunction.isEmpty(outsideTable.getOwner())){
            err = "错误:ZhptWrite.getAccessStr获取接口jklx、接口ID配置参数失败，请检查外部对象ower字段配置";
            log.error(err);
            throw new ServiceException(err);
        }
        
        // xtlb is the first two characters and jkid the trimmed whole, e.g. owner "04C54" gives
        // xtlb "04" and jkid "04C54".
        xtlb=outsideTable.getOwner().substring(0, 2);
        jkid=outsideTable.getOwner().trim();
        log.debug("xtlb=" + xtlb);
        log.debug("jkid=" + jkid);
        
        // jkxlh is read from JKApply.config only after GetXLH reports success; on failure the
        // message text becomes the exception text.
        if(! JKApply.GetXLH(message)){
            err = message.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
        
        jkxlh = JKApply.config.getXlh();
        log.debug("jkxlh=" + jkxlh);
    }
    
    /**
     * 生成报文体
     * @param sheet
     * @return String
     */
    public String generateXML(WorkSheet sheet) throws ServiceException{
        log.debug("进入ZhptWrite-->generateXML方法");
        
        OutsideTable outTable = sheet.getCurrOutTable();
        String type = "";
        Table table=null;
        // Chooses the element name under root. An ID not listed here leaves type as the empty
        // string.
        if(jkid.compareToIgnoreCase(VIOLATION_JKID)==0){
            type = "violation";
        }else if(jkid.compareToIgnoreCase(FORCE_JKID)==0){
            type = "vioforce";
            
        }else if(jkid.compareToIgnoreCase(SURVEIL_JKID)==0){
            type = "viosurveil";
            
        }else if(jkid.compareToIgnoreCase(SURVEIL_VIOLATION_JKID)==0){
            type = "violation";
        }
        log.debug("type=" + type);
        
        // Picks the first table whose outside table ID matches the current one, ignoring case.
        List<Table> tableList = sheet.getIdup().getTables();
        for(Table t : tableList){
            if(t.getOutTable().getId().equalsIgnoreCase(outTable.getId())){
                table = t;
                break;
            }
        }
        // Removing the matched table changes the sheet's own table list, so later lookups on this
        // sheet won't see it.
        tableList.remove(table);
        if(table==null){
            log.error("该操作业务对应的主表不存在");
            throw new ServiceException("该操作业务对应的主表不存在");
        }
        String sendXML = "";
        try{
            //创建根节点
            org.dom4j.Document doc = DocumentHelper.createDocument();
            doc.setXMLEncoding("GBK");
            Element rootElement = doc.addElement("root");
             //创建报文体节点
            Element typeEl = rootElement.addElement(type);
            // Only row 0 is sent; an empty row list throws inside the try and is reported as an
            // XML build failure.
            for (int i = 0; i < table.getRows().get(0).getColumns().size(); i++) {
                Column column = table.getRows().get(0).getColumns().get(i);
                Element childelement = typeEl.addElement(column.getOutColumn().getFieldEnName().toLowerCase());
                // Each value is URL-encoded as UTF-8 under its lower-cased English field name,
                // e.g. field XH with value "a b" becomes <xh>a+b</xh>.
                childelement.setText  (URLEncoder.encode(column.getValue(), "UTF-8"));
            }
            // Only the 04C56 interface gets the extra wsjyw element, fixed at 0.
            if(jkid.equalsIgnoreCase(SURVEIL_VIOLATION_JKID)){
                Element e=typeEl.addElement("wsjyw");
                e.setText  ("0");
            }
            
            sendXML = doc.asXML();
            
            StringBuilder strParam = new StringBuilder();
            
            //添加接口头部信息
            strParam.append("<ser:xtlb>").append(xtlb).append("</ser:xtlb>");
            strParam.append("<ser:jkxlh>").append(jkxlh).append("</ser:jkxlh>");
            strParam.append("<ser:jkid>").append(jkid).append("</ser:jkid>");
            strParam.append("<ser:XmlDoc><![CDATA[").append(sendXML).append("]]></ser:XmlDoc>");
            sendXML = strParam.toString();
            
            log.debug("录入参数体 :" + sendXML);
            
            return sendXML;
            
        }catch(Exception e){
            err = "错误:ZhptWrite.generateXML(),生成XML失败:" + e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }
    
    /**
     * 调用WS接口
     * @param requestXML
     * @param url
     * @return String
     * @throws ServiceException
     */
    public String invokeWS(String requestXML, String url) throws ServiceException{
        log.debug("进入ZhptWrite-->invokeWS方法"); 
        String result = "";
        WSClient client = null;
        try {
            log.debug("发送的报文requestXML=" + requestXML);
            // A new client is made for each call and released in finally, so nothing carries over
            // between requests.
            client = new WSClient(url);
            result = client.invokeMethod("jwt_zhpt_WriteData", requestXML);
            // The reply is URL-decoded as UTF-8 before it is parsed.
            result = URLDecoder.decode(result, "UTF-8");
            log.debug("接收的报文result=" + result);
            
        } catch (Exception e) {
            err = "错误:调用第三方接口失败，" + e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        } finally {
            // A failure in destroy is only logged, so it neither replaces the result nor hides an
            // earlier exception.
            if (client != null) {
                try {
                    client.destroy();
                } catch (Exception ex) {
                    log.error("WSClient.destroy失败:" + ex.getMessage());
                }
            }
        }
        return result;
    }
    
    
    /**
     * 解析返回的结果
     * @param resultXml
     */
    public void analysizeReult(String resultXml) throws ServiceException{
        log.debug("进入ZhptWrite-->analysizeReult方法"); 
        log.debug("resultXml===" + resultXml);
        
        String strMes = "";
        try{
            org.dom4j.Document doc = XmlHelper.getDoc(resultXml);
            org.dom4j.Element element = doc.getRootElement(); //获取根节点

            //检查返回码是否0，是成功，其它为失败
            if (element.element("head").elementTextTrim("code").compareToIgnoreCase("0") != 0) {
                Sqlrow = "0";
                strMes = "";
                // Joins the non-empty text of every head child except code with commas, e.g.
                // message "x" and detail "y" give "x,y".
                List<Element> chiEleList = element.element("head").elements();
                for(int i = 0; i< chiEleList.size();i++){
                    String name = chiEleList.get(i).getName(); 
                    if(!"code".equalsIgnoreCase(name)) {
                        String value = chiEleList.get(i).getText();
                        if(!HelpFunction.isEmpty(value))
                            strMes += (HelpFunction.isEmpty(strMes) ? "" : ",")+value;
                    }
                }
                if(HelpFunction.isEmpty(strMes))
                    strMes = "录入失败!";
                
                log.error(strMes);
                // This exception is caught below and rethrown with the parse-failure prefix, so
                // the service's own text ends up after that prefix.
                throw new ServiceException(strMes);
            }
            
            Sqlrow = "1";
            strMes = "录入成功!";
            log.debug(strMes);
            
        }catch(Exception e){
            err = "错误:ZhptWrite.analysizeReult,解析返回结果失败，" + e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
    }
}
