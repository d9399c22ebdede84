/*
 * Routes a work sheet to the traffic-control six-in-one service through the SixInOne client and
 * writes the reply back onto the sheet. process prepares the sheet with OrganizeSql, looks up the
 * data source URL for the current outside table, and picks the interface id (jkid) from the
 * table's comma-separated owner. invoke6in1 then either builds and sends a query document or a
 * write document. Query replies go to processQueryResult, which copies one page of rows into the
 * sheet's result list. Write replies go to processWriteResultReturnOrigin for the scwfjgtj
 * interface and to processWriteResult for all others, and each handler URL-decodes the reply and
 * reads the XML head element for code and message.
 */
package com.ralvalor.drs.workflow.business.traffice6in1;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.IDUResult;
import com.ralvalor.drs.sql.SqlUtils;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;
import com.ralvalor.drs.wsclient.jg.SixInOne;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 交管6合一接口
 */
public class TrafficControl6in1Adapter implements WorkFlow {
    private static final Logger log = LoggerFactory.getLogger(TrafficControl6in1Adapter.class);

    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("TrafficControl6in1Adapter[交管六合一接口处理]process>>>");
        }
        // Runs before anything else reads the sheet, so the table, where clause and out-field map
        // used below are read from the sheet as OrganizeSql leaves it.
        new OrganizeSql().process(sheet);
        log.debug("分析SQL完成");
        OutsideTable ot = sheet.getCurrOutTable();
        //获取数据源url
        OutsideDataSource ods = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
        // An owner of "A,B" gives jkid "B" and an owner of "A" gives jkid "A"; any entries after
        // the second are ignored.
        String[] owners= ot.getOwner().split(",");
        String jkid=null;
        //有多个值时取第二个作为jkid
        if(owners.length>1){
        	jkid=owners[1];
        } else{
        	jkid=owners[0];
        }
        log.debug("jkid="+jkid);
        invoke6in1(ods.getUrl(), jkid, sheet);
        if (log.isDebugEnabled()) {
            log.debug("TrafficControl6in1Adapter[交管六合一接口处理]process<<<");
        }
    }

    /**
     *  交管6合一接口处理
     * @param url
     * @throws ServiceException
     */
    private void invoke6in1(String url, String jkid, WorkSheet sheet) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("调用交管六合一接口url:【{}】, jkid:【{}】>>>", url, jkid);
        }
        SixInOne tmriClient = SixInOne.getInstance(url);
        if (sheet.getDoType() == DataOperateType.query) {
        	log.debug("sheet.getTranslateWhereSql()="+sheet.getTranslateWhereSql());
            //查询
            LinkedHashMap<String, String> maps = SqlUtils.fetchQueryCondition(sheet.getTranslateWhereSql());
            Document queryDoc = tmriClient.getQueryDoc(maps, sheet.getCurrOutTable(), sheet);
            if (log.isDebugEnabled()) {
                log.debug("调用交管六合一查询接口url:【{}】,jkid:【{}】, queryDoc:【{}】>>>",  url, jkid, queryDoc.asXML());
            }
            String wsResult = tmriClient.query(jkid, queryDoc, sheet);
            if (log.isDebugEnabled()) {
                log.debug("调用交管六合一查询接口url:【{}】,jkid:【{}】, queryDoc:【{}】, result:【{}】<<<", url, jkid, queryDoc.asXML(), wsResult);
            }
            processQueryResult(wsResult, sheet,jkid);
        } else {
        	//录入，客户端可能改写jkid
            Document writeDoc = tmriClient.getWriteDoc(jkid, sheet);
            // getWriteDoc may set its own jkid on the client; a non-null value replaces the
            // configured one, both for the write call and for choosing the result handler below.
            String newJkID = tmriClient.getJkid();
            if(newJkID!=null){
            	jkid=newJkID;
            }
            if (log.isDebugEnabled()) {
                log.debug("调用交管六合一录入接口url:【{}】,jkid:【{}】, writeDoc:【{}】>>>", url, jkid, writeDoc.asXML());
            }
            String wsResult = tmriClient.write(jkid, writeDoc, sheet);
            if (log.isDebugEnabled()) {
                log.debug("调用交管六合一录入接口url:【{}】,jkid:【{}】, writeDoc:【{}】, result：【{}】>>>", url, jkid, writeDoc.asXML(), wsResult);
            }
            // Cleared after the write, so a later getJkid on this client returns null until
            // getWriteDoc sets it again.
            tmriClient.setJkid(null);
            //个别接口需特殊处理
            if(jkid.equalsIgnoreCase(SixInOne.scwfjgtj)){
            	processWriteResultReturnOrigin(wsResult, sheet);
            } else{
            	processWriteResult(wsResult, sheet);
            }
            
        }
        if (log.isDebugEnabled()) {
            log.debug("调用交管六合一接口url:【{}】, jkid:【{}】<<<", url, jkid);
        }
    }

    /**
     * 六合一录入返回结果处理，需要返回原始结果
     * @param wsResult
     * @throws ServiceException
     */
	private void processWriteResultReturnOrigin(String wsResult, WorkSheet sheet) throws ServiceException {
        try {
            // A percent sign not followed by two hex digits is rewritten as %25 so URLDecoder
            // accepts it: "50%" becomes "50%25" and decodes back to "50%", while "%41" is left
            // alone and decodes normally.
            wsResult = URLDecoder.decode(wsResult.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
        } catch (UnsupportedEncodingException ere) {
            log.error("[93001]: URLDecoder反编译六合一接口返回时错误", ere);
            throw new ServiceException("[93001]: URLDecoder反编译六合一接口返回时错误");
        }
        if (log.isDebugEnabled()) {
            log.info("六合一接口录入返回：{}", wsResult);
        }
        Document resultDoc = XmlHelper.getDoc(wsResult);
        Element head = resultDoc.getRootElement().element("head");
        // The message is taken from the first non-empty element among message, msg, msg1, msg2 and
        // msg3, in that order; if all are missing it stays null.
        String errorMsg = head.elementTextTrim("message");
        if (StringUtils.isBlank(errorMsg)) {
            errorMsg = head.elementTextTrim("msg");
        }
        
        if (StringUtils.isEmpty(errorMsg)) {
            errorMsg = head.elementTextTrim("msg1");
        }
        
        if (StringUtils.isEmpty(errorMsg)) {
            errorMsg = head.elementTextTrim("msg2");
        }
        
        if (StringUtils.isEmpty(errorMsg)) {
            errorMsg = head.elementTextTrim("msg3");
        }
        
        //未返回code时默认为0
        String code = head.elementTextTrim("code");
        if(StringUtils.isBlank(code)){
        	code="0";
        }
        //设置返回信息
        sheet.setReturnResult(code+"||"+errorMsg);
        sheet.setIduResult(new IDUResult(Integer.parseInt(code), errorMsg));
	}

	/**
     * 交管六合一录入返回结果处理
     * @param wsResult
     * @throws ServiceException
     */
    private void processWriteResult(String wsResult, WorkSheet sheet) throws ServiceException {
        try {
            wsResult = URLDecoder.decode(wsResult.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
        } catch (UnsupportedEncodingException ere) {
            log.error("[93001]: URLDecoder反编译六合一接口返回时错误"+ere.getMessage());
            throw new ServiceException("[93001]: URLDecoder反编译六合一接口返回时错误");
        }
        if (log.isDebugEnabled()) {
            log.debug("六合一接口录入返回：{}", wsResult);
        }
        Document resultDoc = XmlHelper.getDoc(wsResult);
        Element head = resultDoc.getRootElement().element("head");
        String errorMsg = head.elementTextTrim("message");
        if (StringUtils.isBlank(errorMsg)) {
            errorMsg = head.elementTextTrim("msg");
        }

        // Any code other than "1", including a missing head code, ends the write with a 93002
        // ServiceException that carries the first non-empty message found.
        if (!"1".equals(head.elementTextTrim("code"))) {
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = head.elementTextTrim("msg");
            }
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = head.elementTextTrim("msg1");
            }
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = head.elementTextTrim("msg2");
            }
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = head.elementTextTrim("msg3");
            }
            throw new ServiceException(String.format("[93002]: ERROR_INVOKE_TRAFFIC 调用六合一接口返回的错误信息：%s", errorMsg));
        }
        // A successful write is reported to the sheet as code 0, not as the service's "1".
        sheet.setReturnResult("0||" + errorMsg);
    }

    /**
     * 查询结果处理
     * @param wsResult
     * @throws ServiceException
     */
    private void processQueryResult(String wsResult, WorkSheet sheet, String jkid) throws ServiceException {
        try {
            wsResult = URLDecoder.decode(wsResult.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("[93001]: URLDecoder反编译六合一接口返回时错误"+e.getMessage(),e);
            throw new ServiceException("[93003]: 使用UTF-8编码解析结果失败");
        }
        if (log.isDebugEnabled()) {
            log.debug("六合一接口查询返回：{}", wsResult);
        }
        Document resultDoc = XmlHelper.getDoc(wsResult);
        Element head = resultDoc.getRootElement().element("head");
        // Only code "1" is a successful query; every other code goes to the else branch and throws
        // 93002.
        if ("1".equals(head.elementTextTrim("code"))) {
            //数据行数
        	int rowCount=HelpFunction.getInt(head.elementTextTrim("rownum"),0);
        	log.debug("接口返回记录数："+rowCount);
            sheet.setRowTotal(rowCount);
            if(rowCount==0){
            	//没有数据直接返回
            	return;
            }
            //有数据才做解析
            int pageNumber = sheet.getQueryParameters().getPageNumber();
            int pageSize = sheet.getQueryParameters().getPageSize();
            //分页情况处理
            int startIndex = 0;
            // For page 3 with size 10, startIndex is 20 and endIndex is 29. For page 1 or lower,
            // startIndex is 0 and endIndex is size - 1.
            if (pageNumber > 1) {
                startIndex = (pageNumber * pageSize) - pageSize;
            }
            int endIndex = startIndex + pageSize - 1;
            // Each child element of body is one result row.
            List<Element> wsRows = resultDoc.getRootElement().element("body").elements();
            // The loop stops at endIndex or at the end of the rows, whichever comes first. If
            // startIndex is past the last row, no rows are added.
            for (int x = startIndex; x < wsRows.size(); x++) {
                Element row = wsRows.get(x);
                LinkedHashMap<String, String> outFields = sheet.getOutLocalMapFields();
                Iterator it = outFields.keySet().iterator();
                String key = null;
                String value = null;
                HashMap<String, String> kvMaps = new HashMap<String, String>();
                // Each out-field key is looked up as a child element of the row with the same
                // name. dom4j returns null for a missing child, so that key maps to null.
                while (it.hasNext()) {
                    key = (String) it.next();
                    //02C05接口的zpStr字段取原始文本，不做trim
                    if("02C05".equals(jkid)&&"zpStr".equalsIgnoreCase(key)){
                    	value=row.elementText("zpStr");
                    }else{
                    	value = row.elementTextTrim(key);
                    }
                    kvMaps.put(key, value);
                }
                sheet.getQueryResultList().add(kvMaps);
                if (x == endIndex) {
                    break;
                }
            }
        } else {
            // On failure the same message fallback order applies, and the error is raised as
            // 93002.
            String errorMsg = head.elementTextTrim("message");
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = head.elementTextTrim("msg");
            }
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = head.elementTextTrim("msg1");
            }
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = head.elementTextTrim("msg2");
            }
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = head.elementTextTrim("msg3");
            }
            throw new ServiceException(String.format("[93002]: ERROR_INVOKE_TRAFFIC 调用六合一接口返回的错误信息：%s", errorMsg));
        }
    }
}
