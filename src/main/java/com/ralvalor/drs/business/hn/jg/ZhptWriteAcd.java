/*
 * Sends a traffic accident record together with its parties to the remote write service. process
 * runs OrganizeSql on the sheet, then doOperate calls initAccessStr, generateSGXML, invokeWS and
 * ungenerateXML in turn; generateSGXML needs the xtlb, jkxlh and jkid fields that initAccessStr
 * sets. The request holds the first row of the accident table. Its ryx and rylen columns are
 * replaced by all party rows joined with separators and by the party row count. The reply sets
 * Sqlrow and the shared message: on success it gets the service's message text, on failure the
 * joined error text.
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

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZhptWriteAcd implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(ZhptWriteAcd.class);
    private Message message = new Message();
    
    /**
     * Table names are matched case-insensitively against the sheet's tables; only the first table
     * with each name is used.
     */
    public static final String SGXX_TAB = "t_sgxx";
    public static final String DSRXX_TAB = "t_dsrxx";
    
    /**
     * "1" after a reply with code 0, "0" after a failure code.
     */
    public String Sqlrow = "0";
    public String SqlText = "";
    /**
     * The client is kept in a field but cleared after every call, so it only lives for the length
     * of one invokeWS.
     */
    public WSClient client = null;
    /**
     * Party row count, set at the start of generateSGXML and written into the rylen column.
     */
    private int rownum2 = 0;
    private String err = "";
    private String xtlb;
    private String jkxlh;
    private String jkid;
    
    public void process(WorkSheet sheet) throws ServiceException { 
        log.debug("进入ZhptWriteAcd--->process方法，开始处理业务!");
        new OrganizeSql().process(sheet);
        
        doOperate(sheet);
        log.debug("退出ZhptWriteAcd--->process方法，结束处理业务!");
    }
    
    public void doOperate(WorkSheet sheet) throws ServiceException {
        log.debug("进入ZhptWriteAcd--->doOperate方法!");
        // Every failure, including ServiceExceptions from the steps below, is wrapped again with
        // the accident-entry prefix, so messages carry both prefixes.
        try{
            initAccessStr(sheet.getCurrOutTable());
            
            String requestXml = generateSGXML(sheet);
            
            String returnXml = invokeWS(requestXml, DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId()).getUrl());
            
            ungenerateXML(returnXml);
            
            sheet.setReturnResult("0||ok");
            
        }catch(Exception e){
            log.error("湖南模拟库事故信息录入失败，" + e.getMessage());
            throw new ServiceException("湖南模拟库事故信息录入失败，" + e.getMessage());
        }
    }
    
    /**
     * 初始化基本配置信息
     * @param outsideTable
     */
    public void initAccessStr(OutsideTable outsideTable) throws ServiceException {
        log.debug("进入ZhptWriteAcd--->initAccessStr方法!");
        
        // Unlike ZhptWrite, jkid keeps the owner value untrimmed and is sent that way in the
        // header; only xtlb is taken from the trimmed value.
        jkid=outsideTable.getOwner();
        if(HelpFunction.isEmpty(jkid)){
            err = "错误:ZhptWriteAcd.getAccessStr获取接口jklx、接口ID配置参数失败，ower字段配置为空";
            log.error(err);
            throw new ServiceException(err);
        }
        xtlb=jkid.trim().substring(0,2);
        log.debug("xtlb="+xtlb);
        log.debug("jkid="+jkid);
        
        if(! JKApply.GetXLH(message)){
            log.error(message.getMessage());
            throw new ServiceException(message.getMessage());
        }
        
        jkxlh=JKApply.config.getXlh();
        log.debug("jkxlh="+jkxlh);
        
    }
    
    /**
     * 调用WS接口
     * @param requestXML
     * @param url
     * @return String
     * @throws ServiceException
     */
    public String invokeWS(String requestXML, String url) throws ServiceException{
        log.debug("进入ZhptWriteAcd--->invokeWS方法!"); 
        String resultXml = "";
        try {
            log.debug("发送的请求报文requestXML=" + requestXML);
            // A client left in the field would be reused; in practice the finally block has always
            // cleared it, so a new one is built.
            if(client == null)
                client = new WSClient(url);
            resultXml = client.invokeMethod("jwt_zhpt_WriteData", requestXML);
            resultXml = URLDecoder.decode(resultXml, "UTF-8");
            log.debug("返回的响应报文resultXml="+resultXml);
            
        } catch (Exception e) {
            err = "错误:ZhptWriteAcd.invokeWS调用第三方接口失败，" + e.getMessage();
            log.debug(err);
            throw new ServiceException(err);
        } finally {
            // The client is destroyed and the field reset after success or failure alike.
            if (client != null) {
                client.destroy();
                client = null;
            }
        }
        
        return resultXml;
        
    }
    
    public void ungenerateXML(String returnXml) throws ServiceException{
        log.debug("进入ZhptWriteAcd--->ungenerateXML方法!");
        log.debug("returnXml="+returnXml);
        String strMes = "";
        try{
            Document doc = XmlHelper.getDoc(returnXml);
            Element element = doc.getRootElement(); //获取根节点
            
            // Same success rule as ZhptWrite: head/code must be "0" after trimming.
            if(element.element("head").elementTextTrim("code").compareToIgnoreCase("0")!=0) {
                Sqlrow = "0";
                strMes = "";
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
                // The joined failure text is kept in message as well as thrown, and the catch
                // below prefixes it again.
                message.setMessage(strMes);
                log.error("录入失败："+strMes);
                throw new ServiceException("录入失败,"+strMes);
            }else {
                log.debug("录入成功!");
                Sqlrow = "1";
                // On success the message comes from message1 when head has that element, otherwise
                // from message; e.g. head with only message "ok" stores "ok".
                if(element.element("head").element("message1")==null) {
                    message.setMessage(element.element("head").elementTextTrim("message"));
                }else {
                    message.setMessage(element.element("head").elementTextTrim("message1"));
                }
            }
            
        }catch(Exception e){
            err = "错误:ZhptWriteAcd.ungenerateXML调用违法系统WS成功，但解析结果失败:"+e.getMessage();
            log.error(err);
            throw new ServiceException(err);
        }
        
    }
    

    /**
     * 生成事故信息录入的请求报文
     * @param sheet
     * @return String
     */
    public String generateSGXML(WorkSheet sheet) throws ServiceException{
        log.debug("进入ZhptWriteAcd--->generateSGXML方法!");
        String sendXML = "";
        int j = 0;
        List<Table> tableList = sheet.getIdup().getTables();
        
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("GBK");
        Element element = doc.addElement("root");
        //查询出t_dsrxx行数
        rownum2 = 0;
        for(int i = 0; i < tableList.size();i++){
            if(tableList.get(i).getName().equalsIgnoreCase(DSRXX_TAB)){
                rownum2 = tableList.get(i).getRows().size();
                break;
            }
        }
        // If no accident table exists, the loop finds nothing and the method returns the empty
        // string with no header.
        for(int i = 0; i < tableList.size();i++){
            if(tableList.get(i).getName().equalsIgnoreCase(SGXX_TAB)){
                for(j = 0; j < tableList.get(i).getRows().size(); j++){
                    try{
                        //添加元素节点
                        Element tyepEl = element.addElement("acd_dutysimple");
                        List<Column> localColumnList = tableList.get(i).getRows().get(j).getColumns();
                        for (int m = 0; m < localColumnList.size(); m++) {
                            String outColName = localColumnList.get(m).getOutColumn().getFieldEnName().toLowerCase();
                            Element childelement = tyepEl.addElement(outColName);
                            // The ryx column's own value is ignored and replaced by the joined
                            // party string from getDsrVaule.
                            if("ryx".equalsIgnoreCase(outColName)){
                                childelement.setText(URLEncoder.encode(getDsrVaule(sheet), "UTF-8"));
                            }else if("rylen".equalsIgnoreCase(outColName)) {
                                childelement.setText(URLEncoder.encode(String.valueOf(rownum2), "UTF-8"));
                            }else {
                                childelement.setText(URLEncoder.encode(localColumnList.get(m).getValue(), "UTF-8"));
                            }
                        }
                        
                        // Serialised after each row; with the break below, only the first row's
                        // document is kept.
                        sendXML = doc.asXML();
                        
                    }catch (Exception e) {
                        err = "错误:ZhptWriteAcd.generateSGXML(),生成XML失败:" + e.getMessage();
                        log.debug(err);
                        throw new ServiceException(err);
                        
                    }
                    
                    // Leaves after row 0, so any further accident rows are not sent. An accident
                    // table with no rows leaves sendXML empty inside the CDATA.
                    break;
                }
            
            // Wraps the document in the same xtlb, jkxlh, jkid and XmlDoc CDATA header that
            // ZhptWrite uses.
            StringBuilder strParam = new StringBuilder();
            //添加接口头部信息
            strParam.append("<ser:xtlb>").append(xtlb).append("</ser:xtlb>");
            strParam.append("<ser:jkxlh>").append(jkxlh).append("</ser:jkxlh>");
            strParam.append("<ser:jkid>").append(jkid).append("</ser:jkid>");
            strParam.append("<ser:XmlDoc><![CDATA[").append(sendXML).append("]]></ser:XmlDoc>");
            sendXML = strParam.toString();
            
            log.debug("事故基本信息录入参数体 :" + sendXML);
            
            break;
        }
        }
        
        return sendXML;
    }
    
    

    /**
     * 转换当事人信息为中间分隔符拼接值
     * @param sheet
     * @return String
     */
    public String getDsrVaule(WorkSheet sheet){
        // Columns are joined with "~~" and rows with "$$", e.g. rows (a,b) and (c,d) give
        // "a~~b$$c~~d".
        String filedSplit = "~~";
        String dsrSplit = "$$";
        StringBuilder temp = new StringBuilder();
        
        List<Table> tableList = sheet.getIdup().getTables();
        for(int i = 0; i < tableList.size();i++){
            if(tableList.get(i).getName().equalsIgnoreCase(DSRXX_TAB)){
                for(int j =0; j<tableList.get(i).getRows().size(); j++){
                    // The row separator goes before every row but the first, so there is none at
                    // either end.
                    if(j != 0)
                        temp.append(dsrSplit);
                    for(int m=0; m<tableList.get(i).getRows().get(j).getColumns().size(); m++){
                        // No column separator is added after the last column of a row.
                        if(m==tableList.get(i).getRows().get(j).getColumns().size()-1){
                            temp.append(tableList.get(i).getRows().get(j).getColumns().get(m).getValue());
                        }else{
                            temp.append(tableList.get(i).getRows().get(j).getColumns().get(m).getValue());
                            temp.append(filedSplit);
                        }
                    }
                }
                
                // Only the first party table is read; with no such table the result is the empty
                // string.
                break;
            }
        }
        return temp.toString();
    }
}
