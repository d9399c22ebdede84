/*
 * Queries an external service platform through its task API for a query work sheet and stores the
 * returned rows back on the sheet. process handles only query sheets: it runs OrganizeSql on the
 * sheet, looks up the data source, builds an XML request from a fixed template (getReqDoc,
 * fillPoliceInfo), wraps it in a SubTask and passes it to getResponsewDoc. That method sends the
 * task to get a task ID, then polls for the answer with the same SubTask switched to response
 * mode, retrying the whole exchange up to three times. checkError validates the reply, and
 * fatchQueryResult pages it into a list of maps. Failures at each step become a ServiceException,
 * most of them carrying a bracketed numeric code.
 */
package com.ralvalor.drs.workflow.business.dragon;

import com.alibaba.fastjson.JSON;
import com.dragonsoftpci.pci.api.impl.TaskInvokeAdapter;
import com.dragonsoftpci.pci.exception.InvokeServiceException;
import com.dragonsoftpci.pci.message.MessageType;
import com.dragonsoftpci.pci.task.SubTask;
import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;
import com.ralvalor.drs.dao.DaoService;
import com.ralvalor.drs.model.OutsideDataSource;
import com.ralvalor.drs.model.OutsideTable;
import com.ralvalor.drs.service.QueryRequest;
import com.ralvalor.drs.service.UserUnitInfo;
import com.ralvalor.drs.util.DataOperateType;
import com.ralvalor.drs.util.DragonWSErrorDesc;
import com.ralvalor.drs.util.ServiceException;
import com.ralvalor.drs.workflow.WorkFlow;
import com.ralvalor.drs.workflow.WorkSheet;
import com.ralvalor.drs.workflow.tools.OrganizeSql;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless apart from static constants, so one instance can serve many sheets; all per-call data
 * travels through the WorkSheet and the SubTask.
 */
@SuppressWarnings("unchecked")
public class DragonWSAdapter implements WorkFlow {

    private final static Logger log = LoggerFactory.getLogger(DragonWSAdapter.class);

    /**
     * Number of send-and-poll attempts made by getResponsewDoc before it gives up.
     */
    private static final int TRY_TIMES = 3;
    /**
     * Pause in milliseconds before each retry after the first attempt, so two retries add about
     * one second of waiting.
     */
    private static final long SLEEP_LONGS = 500;


    @Override
    public void process(WorkSheet sheet) throws ServiceException {
        if (log.isDebugEnabled())
            log.debug("DragonWSAdapter[巨龙接口适配器]process>>>");

        // Sheets of any other operation type pass through untouched, with nothing set on them.
        if (sheet.getDoType() == DataOperateType.query) {
            // OrganizeSql works on the sheet before the request is built, and getReqDoc later
            // reads the translated where SQL and the field map from the same sheet.
            new OrganizeSql().process(sheet);

            QueryRequest rp = sheet.getQueryParameters();
            OutsideTable ot = sheet.getCurrOutTable();
            OutsideDataSource ds = DaoService.getDataSourceDao().getDS(ot.getOutdsId());
            if (log.isDebugEnabled()) {
                log.debug("SenderID=[" + ds.getUsername() + "]");
                log.debug("ReceiverID=[" + ot.getOwner() + "]");
            }

            SubTask subTask = getSubTask(sheet, rp, ds, ot);
            String[] ip_port = ds.getUrl().split(":");
            if (ip_port.length != 2) {
                log.error("[92001]: 巨龙服务平台IP端口配置错误");
                throw new ServiceException("[92001]: 巨龙服务平台IP端口配置错误");
            }
            if (log.isDebugEnabled()) {
                log.debug("巨龙IP=[" + ip_port[0] + "]");
                log.debug("巨龙Port=[" + ip_port[1] + "]");
            }

            Document retDoc = getResponsewDoc(subTask, ot, ip_port[0], ip_port[1]);
            if (log.isDebugEnabled()) {
                log.debug("调用巨龙返回resDoc:【{}】", retDoc.asXML());
            }

            // Both the error check and the row extraction read from the Method element of the
            // reply, and checkError must run first so that failure replies never reach paging.
            Element method = retDoc.getRootElement().element("Method");
            checkError(method);
            fatchQueryResult(sheet, method);
        }

        if (log.isDebugEnabled())
            log.debug("DragonWSAdapter[巨龙接口适配器]process<<<");
    }

    /**
     * Sender is the data source user name, receiver is the table owner and the task name is the
     * external data object name; the body is the request XML encoded as UTF-8 bytes.
     */
    private SubTask getSubTask(WorkSheet sheet, QueryRequest rp, OutsideDataSource ds, OutsideTable ot) throws ServiceException {
        SubTask subTask = new SubTask();
        subTask.setSenderID(ds.getUsername());
        subTask.setReceiverID(ot.getOwner());
        subTask.setTaskType(MessageType.MSG_REQUEST);
        subTask.setTaskName(ot.getOutDataObjectName());
        Document reqDoc = getReqDoc(sheet, rp, ot, ds);
        if (log.isDebugEnabled())
            log.debug("请求巨龙接口文档：{}", reqDoc.asXML());
        try {
            subTask.setTaskBody(reqDoc.asXML().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            log.error("[92002]: 文档编码转换失败", e);
            throw new ServiceException("[92002]: 文档编码转换失败");
        }
        return subTask;
    }


    // row 0 holds the return code, row 1 the column names; data rows start at index 2
    private void fatchQueryResult(WorkSheet sheet, Element method) {
        List<Element> rowList = method.selectNodes("Items/Item/Value/Row");
        // A reply holding only the return-code row gives zero rows and an empty list rather than
        // an error.
        if (rowList.size() < 2) { //无列名行时返回空结果
            sheet.setRowTotal(0);
            sheet.setQueryResult(new ArrayList<HashMap<String, String>>());
            return;
        }
        List<Element> cols = rowList.get(1).elements();
        // rowTotal counts every data row the service returned, not only the page kept below.
        int rowTotal = rowList.size() - 2;
        log.debug("记录总数：" + rowTotal);
        sheet.setRowTotal(rowTotal);

        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        int pageNumber = sheet.getQueryParameters().getPageNumber();
        int pageSize = sheet.getQueryParameters().getPageSize();
        int startIndex = 2;
        if (pageNumber > 1) {
            // Page n starts at (n-1)*pageSize data rows in, offset by the two header rows; for
            // example page 2 with size 10 gives 2*10-10+1+1 = 12, so rows 12 through 21 are kept.
            startIndex = pageNumber * pageSize - pageSize + 1 + 1;
        }
        // The loop stops at endIndex or at the last row, whichever comes first, so the final page
        // may be shorter than pageSize.
        int endIndex = startIndex + pageSize - 1;

        for (int x = startIndex; x < rowList.size(); x++) {
            List<Element> dataRows = rowList.get(x).elements();
            HashMap<String, String> row = new HashMap<String, String>();
            for (int y = 0; y < dataRows.size(); y++) {
                // Keys are trimmed, lower-cased column names taken by position, so two columns
                // whose names differ only in case end up under one key, the later value winning.
                row.put(cols.get(y).getTextTrim().toLowerCase(), dataRows.get(y).getTextTrim());
            }
            rows.add(row);
            if (x == endIndex) {
                break;
            }
        }

        sheet.setQueryResult(rows);
    }

    @SuppressWarnings("rawtypes")
    private void checkError(Element method) throws ServiceException {
        // A Failure element turns into an exception of the form code,comment, without any lookup
        // of the code.
        Element failure = method.element("Failure");
        if (failure != null) {
            String errMsg = "巨龙接口错误：" + failure.elementTextTrim("Code") + "," + failure.elementTextTrim("Comment");
            throw new ServiceException(errMsg);
        }

        List<Element> rowList = method.selectNodes("Items/Item/Value/Row");
        if (rowList.isEmpty()) {
            log.error("[92003]: 巨龙接口未返回任何数据行");
            throw new ServiceException("[92003]: 巨龙接口未返回任何数据行");
        }

        // The first cell of the first row is the return code; only "00" and "000" count as
        // success, and any other value is translated through getErrorDesc into the exception
        // message.
        String retCode = ((Element) rowList.get(0).elements().get(0)).getTextTrim();
        if (!"00".equals(retCode) && !"000".equals(retCode)) {
            log.error("巨龙接口返回错误消息，retCode=" + getErrorDesc(retCode));
            throw new ServiceException(getErrorDesc(retCode));
        }
    }


    private Document getReqDoc(WorkSheet sheet, QueryRequest rp, OutsideTable ot, OutsideDataSource ds) throws ServiceException {


        // Each call parses the template again, so every request starts from a fresh document.
        Document reqDoc = XmlHelper.getDoc(DRAGON_XML);
        if (reqDoc == null) {
            log.error("请求巨龙接口的XML格式不能为空无效");
            throw new ServiceException("请求巨龙接口的XML格式无效");
        }

        Element root = reqDoc.getRootElement();
        root.element("SenderID").setText(ds.getUsername());
        root.element("TimeStamp").setText(HelpFunction.getCurrentDateString("yyyyMMddHHmmssSSSS"));
        // Validity carries the table timeout, the same value that bounds polling in
        // getDragonResult.
        root.element("Validity").setText(String.valueOf(ot.getTimeout()));

        Element endUser = root.element("Method").element("EndUser");
        fillPoliceInfo(ds, rp, endUser);

        List<Element> itemList = root.selectNodes("Method/Items/Item");

        String idStr = ot.getId();
        // Items are addressed by position in the template: 0 DataObjectCode, 1 Condition, 2
        // RequiredItems. The code is the part of the table id after the last dot, for example
        // "a.b.C01" gives "C01"; with no dot the whole id is used.
        itemList.get(0).selectSingleNode("Value/Data").setText(idStr.substring(idStr.lastIndexOf(".") + 1));
        itemList.get(1).selectSingleNode("Value/Data").setText(sheet.getTranslateWhereSql());

        Element row = (Element) itemList.get(2).selectSingleNode("Value/Row");
        // Adds one Data element to the RequiredItems row for each key of the out-to-local field
        // map; the fourth template item, InfoCodeMode, keeps its template value.
        for (Iterator<String> it = sheet.getOutLocalMapFields().keySet().iterator(); it.hasNext(); ) {
            row.addElement("Data").setText(it.next());
        }

        return reqDoc;
    }

    /**
     * Picks the end-user name, ID card and department from the first source available: the
     * request's user unit info, then the data source password read as colon-separated fields, then
     * built-in default values.
     */
    private void fillPoliceInfo(OutsideDataSource ds, QueryRequest rp, Element endUser) {
        String[] testVals = null;

        UserUnitInfo uuinfo = rp.getUuInfo();
        if (uuinfo != null) {
            testVals = new String[3];
            testVals[0] = uuinfo.getPoliceName();
            testVals[1] = uuinfo.getPoliceSfzh();
            testVals[2] = uuinfo.getUnitCode();
        }
        else if (!HelpFunction.isEmpty(ds.getPassword()) && ds.getPassword().split(":").length >= 3) {
            String[] tmp = ds.getPassword().split(":");
            testVals = new String[3];
            testVals[0] = tmp[0];
            testVals[1] = tmp[1];
            testVals[2] = tmp[2];
        }
        else {
            testVals = new String[]{"李警官", "410000198010108899", "410123456789"};
        }

        // Empty values are written as empty text, so the EndUser elements always keep a text
        // value.
        endUser.element("UserName").setText(HelpFunction.isEmpty(testVals[0]) ? "" : testVals[0]);
        endUser.element("UserIDCard").setText(HelpFunction.isEmpty(testVals[1]) ? "" : testVals[1]);
        endUser.element("UserDept").setText(HelpFunction.isEmpty(testVals[2]) ? "" : testVals[2]);
    }


    /**
     * Sends the request and returns the task ID the platform assigns; platform exceptions with a
     * code become code:description messages, any other failure a generic one, and an empty ID is
     * rejected as well.
     */
    private String getTaskID(SubTask subTask, String ip, String port) throws ServiceException {
        String taskID = null;
        String err = null;
        try {
            if(log.isDebugEnabled()){
                log.debug("调用巨龙接口ip:【{}】,port:【{}】,SubTask：【{}】>>>", ip, port, JSON.toJSONString(subTask));
            }
            taskID = TaskInvokeAdapter.sendTask(subTask, ip, port);
            if(log.isDebugEnabled()){
                log.debug("调用巨龙接口ip:【{}】,port:【{}】,SubTask：【{}】,taskID:【{}】<<<", ip, port, JSON.toJSONString(subTask),taskID);
            }
        } catch (InvokeServiceException ise) {
            if (ise.getErrorCode() == null) {
                err = "[92004]: 巨龙服务错误";
            } else {
                err = ise.getErrorCode() + ":" + getErrorDesc(ise.getErrorCode());
            }
            log.error(err + "," + ise.getMessage(), ise);
            throw new ServiceException(err);
        } catch (Exception ex) {
            err = "获取巨龙接口任务ID错误：" + ex.getMessage();
            log.error("获取巨龙接口任务ID错误：",err);
            throw new ServiceException("获取巨龙接口任务ID错误");
        }

        if (HelpFunction.isEmpty(taskID)) {
            log.error("获取巨龙接口任务ID错误,taskID为空");
            throw new ServiceException("巨龙接口返回了空任务ID");
        }
        return taskID;
    }

    /**
     * Empty codes get a fixed unknown-code text; any other code is looked up in the
     * DragonWSErrorDesc singleton.
     */
    private String getErrorDesc(String code) {
        if (HelpFunction.isEmpty(code))
            return "未知错误代码";

        return DragonWSErrorDesc.getInstance().getDesc(code);
    }

    /**
     * Request template whose placeholder SenderID, TimeStamp, Validity, EndUser and first three
     * Items values are overwritten by getReqDoc; Version, Name Query, the Security block and
     * UserCertID are sent as written.
     */
    private static final String DRAGON_XML = "<?xml version='1.0' encoding='UTF-8'?>" +
            "<RBSPMessage>" +
            "<Version>02</Version>" +
            "<SenderID>String</SenderID>" +
            "<TimeStamp>String</TimeStamp>" +
            "<Validity>String</Validity>" +
            "<Security>" +
            "<Signature Algorithm=''/>" +
            "<CheckCode Algorithm=''/>" +
            "<Encrypt/>" +
            "</Security>" +
            "<Method>" +
            "<EndUser>" +
            "<UserName/>" +
            "<UserIDCard/>" +
            "<UserDept/>" +
            "<UserCertID/>" +
            "</EndUser>" +
            "<Name>Query</Name>" +
            "<Items>" +
            "<Item><Name>DataObjectCode</Name><Value Type='string'><Data>A001</Data></Value></Item>" +
            "<Item><Name>Condition</Name><Value Type='string'><Data>(XM='张三') AND (SFZH='110101199001011234')</Data></Value></Item>" +
            "<Item><Name>RequiredItems</Name><Value Type='arrayOf_string'><Row/></Value></Item>" +
            "<Item><Name>InfoCodeMode</Name><Value Type='string'><Data>0</Data></Value></Item>" +
            "</Items>" +
            "</Method>" +
            "</RBSPMessage>";


    /**
     * Returns the parsed reply document, or throws once an attempt fails on the last try or after
     * an interrupt.
     */
    private Document getResponsewDoc(SubTask subTask, OutsideTable ot, String ip, String port) throws ServiceException {

        if(log.isDebugEnabled()) {
            log.debug("进入getResponsewDoc方法!");
            log.debug("ip=" + ip);
            log.debug("port=" + port);
        }

        String result = "";
        String taskID ;
        Document retDoc = null;
        for(int i=0;i<TRY_TIMES;i++){
            log.debug("线程id=" + Thread.currentThread().getId() + ",第" + (i+1) + "次调用巨龙接口");
            try {
                // No pause before the first attempt.
                if(i!=0){
                    Thread.sleep(SLEEP_LONGS);
                }
                // Each attempt sends the task again, reusing this subTask reset to a request.
                subTask.setTaskType(MessageType.MSG_REQUEST);
                subTask.setSrcTaskID(null);
                taskID= getTaskID(subTask,ip,port);
                log.debug("taskID=" + taskID);
                // Switching the same SubTask to response mode with the new task ID as its source
                // is what lets getDragonResult fetch the answer to that request.
                subTask.setTaskType(MessageType.MSG_RESPONSE);
                subTask.setSrcTaskID(taskID);

                retDoc = getDragonResult(subTask,ip,port,ot);
            }catch (ServiceException se){
                result = "[92004]: 巨龙服务错误";
                log.error(result + ":" + se.getMessage(), se);
                // Only the last attempt's failure, or one after an interrupt, propagates; earlier ones are logged and retried.
                if(i==TRY_TIMES-1 || Thread.currentThread().isInterrupted()){
                    throw new ServiceException(result);
                }
                continue;
            }catch (Exception ex){
                result = "[92005]: 调用巨龙接口查询时错误";
                log.error("[92005]: 调用巨龙接口查询时错误：" + ex.getMessage(), ex);
                // An InterruptedException from the retry pause sets the interrupt flag again,
                // which the following check turns into an immediate failure instead of another
                // attempt.
                if(ex instanceof InterruptedException){
                    Thread.currentThread().interrupt();
                }
                if(i==TRY_TIMES-1 || Thread.currentThread().isInterrupted()){
                    throw new ServiceException(result);
                }
                continue;
            }
            // Reached only after a successful attempt, ending the retries.
            break;
        }

        if(log.isDebugEnabled())
            log.debug("返回响应报文：{}",retDoc!=null?retDoc.asXML():"");

        return retDoc;
    }

    private Document getDragonResult(SubTask subTask, String ip, String port, OutsideTable ot) throws ServiceException {
        String result = null;
        try {
            // poll once per second until a response arrives or the timeout is used up
            for (int x = 0; x < ot.getTimeout() + 1; x++) {
                result = TaskInvokeAdapter.receiveTask(subTask, ip, port);
                if (!HelpFunction.isEmpty(result)) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is logged, the flag is restored and polling stops.
                    log.error(e.getMessage(), e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }catch (InvokeServiceException ise) {
            if (ise.getErrorCode() == null) {
                result = "[92004]: 巨龙服务错误";
            } else {
                result = ise.getErrorCode() + ":" + getErrorDesc(ise.getErrorCode());
            }
            log.error(result + ":" + ise.getMessage(), ise);
            throw new ServiceException(result);
        } catch (Exception ex) {
            result = "[92005]: 调用巨龙接口查询时错误";
            log.error("[92005]: 调用巨龙接口查询时错误：" + ex.getMessage(), ex);
            throw new ServiceException(result);
        }
        if (log.isDebugEnabled())
            log.debug("巨龙接口返回文档result：{}", result);

        // An empty result covers both a timeout with no answer and polling stopped by an
        // interrupt, and both are reported as 92006.
        if (HelpFunction.isEmpty(result)) {
            log.error("[92006]: 巨龙接口返回了空结果");
            throw new ServiceException("[92006]: 巨龙接口返回了空结果");
        }
        // A non-empty reply that XmlHelper cannot parse into a document is reported separately as
        // 92007.
        Document retDoc = XmlHelper.getDoc(result);
        if (retDoc == null) {
            log.error("[92007]: 巨龙接口返回XML文档格式错误");
            throw new ServiceException("[92007]: 巨龙接口返回XML文档格式错误");
        }
        return retDoc;
    }

    public static void main(String[] args) throws Exception{
        DragonWSAdapter ds=new DragonWSAdapter();
        ds.getResponsewDoc(null,null,null,null);
    }
}
