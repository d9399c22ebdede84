/*
 * Runs a workflow step that sends a sheet's query to an external traffic web service and stores on
 * the sheet either one page of row maps or an error result. process first runs OrganizeSql on the
 * sheet, then reads the service URL from the outside data source of the current out table and
 * calls TrafficClient. Any reply beginning with "-1" is treated as an error, and the rest of the
 * text becomes the message. Any other reply is parsed as XML by processQueryResult, which checks
 * the head's code and rownum before copying the requested page of body rows.
 */
package com.ralvalor.drs.business.sl;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.service.QueryResult;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.sl.TrafficClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 交通接口通过webservice查询
 */
public class TrafficeQuery implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(TrafficeQuery.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        log.debug("TrafficeQuery...");
        // OrganizeSql runs before the client is built, so whatever it sets on the sheet is in
        // place when TrafficClient assembles the request.
        new OrganizeSql().process(sheet);
        OutsideDataSource ods =DaoService.getDataSourceDao().getDS(sheet.getCurrOutTable().getOutdsId());
        String url = ods.getUrl();
        String retStr = null;
        if (HelpFunction.isEmpty(url)) {
            // Failures travel as strings starting with "-1", the same form analyzeResultXml
            // returns, so every failure path meets in the single check below.
            retStr = "-1交管接口地址为空";
        } else {
            // The out table's owner value becomes the client's jkid, which is sent as the
            // request's jkid element.
            TrafficClient client = new TrafficClient(url, sheet.getCurrOutTable().getTimeout(),
                    sheet.getCurrOutTable().getOwner());
            try {
                retStr = client.executeHttpRequest(sheet);
            } catch (Exception e) {
                log.error("调用交管接口错误: " + e.getMessage());
                retStr = "-1" + e.getMessage();
            }
        }
        if (retStr.startsWith("-1")) {
            // Drops the two-character "-1" prefix; a bare "-1" is passed whole, so the stored
            // message is never empty.
            processErrorResult(retStr.length() > 2 ? retStr.substring(2) : retStr, sheet);
        } else {
            processQueryResult(retStr,sheet);
        }
    }
    private void processQueryResult(String retStr,WorkSheet sheet){
        Document doc = XmlHelper.getDoc(retStr);
        Element root = doc == null ? null : doc.getRootElement();
        Element headEle=root == null ? null : root.element("head");
        if(headEle==null){
            processErrorResult("接口报错",sheet);
            return ;
        }
        String code = headEle.elementTextTrim("code");
        // Only a head code of exactly "1" counts as success; a missing or different code falls
        // back to errorMsg, or to the generic message if that is empty.
        if(!"1".equals(code)){
            String errMsg=headEle.elementTextTrim("errorMsg");
            processErrorResult(HelpFunction.isEmpty(errMsg)?"接口报错":errMsg,sheet);
            return ;
        }
        List<HashMap<String,String>> kvMapList=new ArrayList<HashMap<String,String>>();
        // A rownum of "0" skips the body entirely and stores an empty list.
        if(!"0".equals(headEle.elementTextTrim("rownum"))){
            HashMap<String,String> kvMaps=null;
            Element bodyEle=root.element("body");
            List<Element> eleList=bodyEle.elements();
            int pageNumber=sheet.getQueryParameters().getPageNumber();
            int pageSize=sheet.getQueryParameters().getPageSize();
            int startIndex=0;
            // Example: pageNumber 3 and pageSize 10 give startIndex 20 and endIndex 29, so body
            // children 20 to 29 are read, or fewer if the list is shorter; pageNumber 0 or 1
            // starts at 0.
            if(pageNumber>1){
                startIndex=(pageNumber-1)*pageSize;
            }
            int endIndex=startIndex+pageSize-1;
            for(int i=startIndex;i<eleList.size();i++){
                kvMaps=new HashMap<String,String>();
                Set<String> outFieldSet=sheet.getOutLocalMapFields().keySet();
                for(String outField : outFieldSet){
                    // Each out-field key is looked up as a lower-cased child element name; an
                    // absent child maps to "", and a present one is trimmed and then URL-decoded.
                    kvMaps.put(outField,eleList.get(i).element(outField.toLowerCase())==null?""
                            :urlDecoder(eleList.get(i).elementTextTrim(outField.toLowerCase())));
                }
                kvMapList.add(kvMaps);
                if(i==endIndex){
                    break;
                }
            }
        }
        // The total comes from the service's rownum, not from the number of rows kept for this
        // page; a non-numeric rownum throws NumberFormatException.
        sheet.setRowTotal(Long.parseLong(headEle.elementTextTrim("rownum")));
        sheet.setQueryResult(kvMapList);
    }
    private void processErrorResult(String errMsg, WorkSheet sheet) {
        QueryResult qr = new QueryResult();
        // State 1 together with the message marks the failure, and this QueryResult takes the
        // place of the row list on the sheet.
        qr.setState(1);
        qr.setErrMsg(errMsg);
        sheet.setQueryResult(qr);
    }
    private String urlDecoder(String value){
        try {
            // Turns '+' into a space and %XX sequences into UTF-8 characters; the catch covers
            // only an unsupported charset name, while malformed escapes throw
            // IllegalArgumentException.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("URLDecoder解码错误，返回原值");
            return value;
        }
    }
}
